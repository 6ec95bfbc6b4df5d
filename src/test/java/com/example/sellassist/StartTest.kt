/*
 * Checks how MainActivity starts and switches screens: the launcher intent shows the call history
 * fragment in the navigation host, and picking the SMS tab in the bottom navigation swaps in the
 * SMS history fragment. The openFragment extra jumps to SMS history and selects its tab.
 * AppStatus.isActivityVisible is expected to follow the activity: true once it is resumed, false
 * after pause.
 */
package com.example.sellassist

import android.content.Intent
import com.example.sellassist.ui.history.HomeFragment
import com.example.sellassist.ui.sms.SmsHistoryFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * Reads the fragment currently held by the navigation host container.
     */
    private fun shownFragment(activity: MainActivity) =
        activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_activity_main)

    @Test
    fun launcherOpensCallHistoryAndTheSmsTabOpensSmsHistory() {
        val context = RuntimeEnvironment.getApplication()
        // The intent comes from the package manager, so the manifest's launcher entry is what gets
        // started.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        val controller = Robolectric.buildActivity(MainActivity::class.java, launch).setup()
        val activity = controller.get()
        assertTrue(shownFragment(activity) is HomeFragment)
        assertTrue(AppStatus.isActivityVisible)

        activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_sms
        // Executing pending transactions applies the tab change at once, before the fragment
        // check.
        activity.supportFragmentManager.executePendingTransactions()
        assertTrue(shownFragment(activity) is SmsHistoryFragment)

        controller.pause()
        assertFalse(AppStatus.isActivityVisible)
    }

    @Test
    fun openFragmentExtraOpensSmsHistory() {
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra("openFragment", "SmsHistoryFragment")
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        assertTrue(shownFragment(activity) is SmsHistoryFragment)
        // The extra also moves the bottom navigation to the SMS tab.
        assertEquals(R.id.navigation_sms, activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId)
    }
}
