/*
 * Plain holder for one SMS entry; every field is a mutable String.
 */
package com.example.sellassist.ui.addsms

class AddSmsData(
    var name: String,
    var surname: String,
    var number: String,
    var id: String,
    var date: String,
    var status: String
) {
}
