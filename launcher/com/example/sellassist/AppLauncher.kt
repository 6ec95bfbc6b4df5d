package com.example.sellassist

import android.graphics.Bitmap
import android.graphics.Canvas
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Not a test: starts the app in Robolectric from its launcher intent, as Android does, prints what the
 * first screen shows and what the SMS tab shows, and saves both screens as PNG files in app/target.
 * Run: mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    @Test
    fun launch() {
        val context = RuntimeEnvironment.getApplication()
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<MainActivity>, intent)
            .setup().get()
        show(activity, "call-history")
        activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_sms
        shadowOf(android.os.Looper.getMainLooper()).idle()
        show(activity, "sms-history")
    }

    private fun show(activity: MainActivity, name: String) {
        val root = activity.window.decorView
        println("== $name (${activity.supportFragmentManager.fragments.joinToString { it.javaClass.simpleName }})")
        texts(root).filter { it.isNotBlank() }.forEach { println("  $it") }
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  screenshot: app/target/$name.png")
    }
}
