package com.example.sellassist.call

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.example.sellassist.talk.TalkActivity

/**
 * The actions of an incoming call that CallService sends while the app is hidden: "101" answers,
 * "102" opens the ringing screen, "103" declines.
 */
class CallActionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            "101" -> CallManager.answer()
            "102" -> context.startActivity(Intent(context, TalkActivity::class.java).apply {
                putExtra("type", "ringing")
                putExtra("number", intent.getStringExtra("number"))
                putExtra("isBlacklisted", intent.getBooleanExtra("isBlacklisted", false))
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            })
            "103" -> CallManager.hangup()
        }
    }
}
