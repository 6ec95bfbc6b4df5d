package com.example.sellassist.ui.history

/**
 * Callback for a history item tap, passing the item's number as a string.
 */
interface onItemClickListener_ {
    fun onItemClick(number: String)
}
