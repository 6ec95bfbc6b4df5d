/*
 * Mutable holder for one history row; image is a drawable resource id, and time_or_num can be any
 * comparable value.
 */
package com.example.sellassist.ui.history

class HistoryData(
    var image: Int,
    var title: String,
    var time_or_num: Comparable<*>?,
    var id: String,
    var date: String,
    var status: String,
    var statusDate: String,
    var statusId: String,
    var name: String,
    var surname: String,
) {

}
