/*
 * Hosts the two history screens in one container and swaps them from the bottom navigation bar. On
 * a fresh start, the launch extra picks the first tab. Resume and pause keep a shared visibility
 * flag in step with the screen.
 */
package com.example.sellassist

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.example.sellassist.ui.history.HomeFragment
import com.example.sellassist.ui.sms.SmsHistoryFragment
import com.google.android.material.bottomnavigation.BottomNavigationView

/**
 * The launcher: bottom navigation between call history and SMS history. The extra openFragment =
 * "SmsHistoryFragment" opens SMS history.
 */
class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val navView = findViewById<BottomNavigationView>(R.id.nav_view)
        // Any item other than SMS falls back to call history. Each selection replaces whatever
        // fragment is in the container.
        navView.setOnItemSelectedListener { item ->
            val fragment = if (item.itemId == R.id.navigation_sms) SmsHistoryFragment() else HomeFragment()
            supportFragmentManager.beginTransaction().replace(R.id.nav_host_fragment_activity_main, fragment).commit()
            true
        }
        // After recreation, the fragment manager restores the fragment that was shown. Selecting a
        // tab again would replace it with a new one.
        if (savedInstanceState == null) {
            val sms = intent.getStringExtra("openFragment") == "SmsHistoryFragment"
            // Setting the selected item fires the listener above, which puts the first fragment in
            // place, so that listener has to be set before this line.
            navView.selectedItemId = if (sms) R.id.navigation_sms else R.id.navigation_home
        }
    }

    override fun onResume() {
        super.onResume()
        AppStatus.isActivityVisible = true
    }

    override fun onPause() {
        super.onPause()
        AppStatus.isActivityVisible = false
    }
}
