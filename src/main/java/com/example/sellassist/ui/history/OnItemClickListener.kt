/*
 * Callback through which a clicked list item reports its number as a string.
 */
package com.example.sellassist.ui.history

interface OnItemClickListener {
    fun onItemClick(number: String)
}
