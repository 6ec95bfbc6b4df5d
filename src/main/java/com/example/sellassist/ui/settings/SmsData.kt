package com.example.sellassist.ui.settings

/**
 * A predefined message as the list shows it; id is its SmsItem's sms_id.
 */
class SmsData(var content: String, var id: Int)
