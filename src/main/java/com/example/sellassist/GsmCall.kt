/*
 * Immutable snapshot of a call's status, with an optional display name and phone number.
 */
package com.example.sellassist

data class GsmCall(
    val status:Status,
    val displayName:String?,
    val phoneNumber:String?,
) {
    enum class Status {
        CONNECTING,
        DIALING,
        RINGING,
        ACTIVE,
        DISCONNECTED,
        UNKNOWN // 未知或其他状态
    }
}
