package com.example.sellassist.ui.settings

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.example.sellassist.R

/**
 * The settings screen: API settings, predefined messages, and back.
 */
class SettingsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        findViewById<View>(R.id.api_settings).setOnClickListener { startActivity(Intent(this, ApiActivity::class.java)) }
        findViewById<View>(R.id.mess_settings).setOnClickListener { startActivity(Intent(this, MessagesActivity::class.java)) }
        findViewById<View>(R.id.back).setOnClickListener { finish() }
    }
}
