package com.example.sellassist.call

import android.telecom.Call
import android.telecom.VideoProfile
import com.example.sellassist.GsmCall
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Holds the call that CallService hands on and publishes it to the in-call screen as a GsmCall (null
 * when there is none).
 */
object CallManager {
    private var currentCall: Call? = null
    private val gsmCall = MutableStateFlow<GsmCall?>(null)
    val call: StateFlow<GsmCall?> = gsmCall

    fun updateCall(call: Call?) {
        currentCall = call
        gsmCall.value = call?.let {
            GsmCall(it.state.toStatus(), it.details.callerDisplayName, it.details.handle?.schemeSpecificPart)
        }
    }

    fun answer() {
        currentCall?.answer(VideoProfile.STATE_AUDIO_ONLY)
    }

    /** Rejects a ringing call, ends any other. */
    fun hangup() {
        currentCall?.let { if (it.state == Call.STATE_RINGING) it.reject(false, null) else it.disconnect() }
    }

    private fun Int.toStatus() = when (this) {
        Call.STATE_CONNECTING -> GsmCall.Status.CONNECTING
        Call.STATE_DIALING -> GsmCall.Status.DIALING
        Call.STATE_RINGING -> GsmCall.Status.RINGING
        Call.STATE_ACTIVE -> GsmCall.Status.ACTIVE
        Call.STATE_DISCONNECTED -> GsmCall.Status.DISCONNECTED
        else -> GsmCall.Status.UNKNOWN
    }
}
