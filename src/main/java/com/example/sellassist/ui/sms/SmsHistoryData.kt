package com.example.sellassist.ui.sms

/**
 * The latest SMS of one conversation as SMS history shows it.
 */
data class SmsHistoryData(
    val id: Int,
    val content: String,
    val sms_date: String,
    val sms_time: String,
    val phone_number: String,
    val type: String,
    val status: String,
    val statusId: String,
    val statusDate: String,
    val name: String,
    val surname: String,
)
