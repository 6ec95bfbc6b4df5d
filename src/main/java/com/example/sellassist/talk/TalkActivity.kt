/*
 * Shows the in-call screen and keeps it in step with the call that CallManager publishes. The
 * screen starts on the ringing or calling layout chosen by the launch extras. While the activity
 * is started, a collector finishes it on no call or a disconnect, switches to the calling layout
 * once the call turns active, and writes the status text. The calling flag makes that switch
 * happen once and gates the status and duration writes, whose views exist only in the calling
 * layout.
 */
package com.example.sellassist.talk

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.example.sellassist.CallDataProvider
import com.example.sellassist.GsmCall
import com.example.sellassist.R
import com.example.sellassist.call.CallManager
import com.example.sellassist.call.CallService
import com.example.sellassist.ui.CustomCircleView
import kotlinx.coroutines.launch

/**
 * The call screen. Extras: type "ringing" (answer by dragging the circle up, or decline) or "calling",
 * number, isBlacklisted. A ringing call that becomes active switches to the calling screen, which shows
 * the call's status and time, hangs up, and sends the keypad's keys as DTMF tones. It closes when the
 * call is gone.
 */
class TalkActivity : AppCompatActivity() {
    private lateinit var number: String
    /**
     * Starting on the ringing layout leaves this false, so the first ACTIVE emission still
     * switches layouts.
     */
    private var calling = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        number = intent.getStringExtra("number") ?: ""
        if (intent.getStringExtra("type") == "ringing") showRinging() else showCalling()

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                CallManager.call.collect { call ->
                    when (call?.status) {
                        // The flow keeps its last value, so opening the screen after the call has
                        // ended also lands here and closes it at once.
                        null, GsmCall.Status.DISCONNECTED -> finish()
                        GsmCall.Status.ACTIVE -> showCalling().also { status("Połączono") }
                        GsmCall.Status.RINGING -> status("Połączenie przychodzące")
                        else -> status("Łączenie…")
                    }
                }
            }
        }
        // The seconds become minutes and seconds. For example, 125 shows as 02:05, and minutes
        // keep counting past 59, so 3725 shows as 62:05.
        CallDataProvider.callTime.observe(this) { seconds ->
            if (calling) findViewById<TextView>(R.id.duration).text = String.format("%02d:%02d", seconds / 60, seconds % 60)
        }
    }

    private fun showRinging() {
        setContentView(R.layout.activity_ringing)
        findViewById<TextView>(R.id.caller_number).text = number
        findViewById<View>(R.id.caller_info).visibility =
            if (intent.getBooleanExtra("isBlacklisted", false)) View.VISIBLE else View.GONE
        // Dragging the circle to its full radius answers the call. The ACTIVE state that follows
        // then swaps this screen to the calling layout.
        findViewById<CustomCircleView>(R.id.accept_call).listener = object : CustomCircleView.OnMaxRadiusReachedListener {
            override fun onMaxRadiusReached() = CallManager.answer()
        }
        findViewById<View>(R.id.decline_call).setOnClickListener { CallManager.hangup() }
    }

    private fun showCalling() {
        // ACTIVE can arrive again, or the screen can have started as calling. Returning here keeps
        // the layout, keypad state and listeners from being rebuilt.
        if (calling) return
        calling = true
        setContentView(R.layout.activity_calling)
        findViewById<TextView>(R.id.caller_number).text = number
        findViewById<View>(R.id.btn_end_call).setOnClickListener { CallManager.hangup() }
        val keypad = findViewById<View>(R.id.keyboard_grid)
        findViewById<View>(R.id.keyboard).setOnClickListener {
            keypad.visibility = if (keypad.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
        // The order matters: a key's index is the value passed to sendDtmfTone, which is 0 to 9
        // for the digits, 10 for star and 11 for hash.
        val keys = listOf(R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4, R.id.btn_5, R.id.btn_6,
            R.id.btn_7, R.id.btn_8, R.id.btn_9, R.id.btn_star, R.id.btn_hash)
        keys.forEachIndexed { digit, id ->
            findViewById<View>(id).setOnClickListener { CallService.getInstance()?.sendDtmfTone(digit) }
        }
    }

    private fun status(text: String) {
        // While the ringing layout is shown, the status text is dropped, because only the calling
        // layout has this view.
        if (calling) findViewById<TextView>(R.id.call_text).text = text
    }
}
