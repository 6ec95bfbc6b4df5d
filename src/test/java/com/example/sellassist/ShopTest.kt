/*
 * Exercises the app's shop lookups against a live local ShopServer that the per-test Shop starts
 * and tearDown stops. Each test first saves settings pointing the app at that server, then drives
 * HttpService and TalkViewModel directly or opens the statistics dialog of SmsChatActivity.
 * Expected values come from Shop.DATA. Some tests close the server early to see how a refused key
 * or an unreachable address surfaces.
 */
package com.example.sellassist

import android.content.Intent
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.example.sellassist.talk.TalkData
import com.example.sellassist.talk.TalkViewModel
import com.example.sellassist.ui.smschat.SmsChatActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class ShopTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets its own server on its
     * own free port.
     */
    private val shop = Shop()

    @After
    fun tearDown() = shop.close()

    @Test
    fun lookupsGiveTheDataFilesClientAndLatestOrderAndNothingForAnUnknownNumber() {
        // Settings are saved before the service and the model are created, so both are built with
        // this server's address and key in the repository.
        shop.saveSettings()
        val http = HttpService(app())
        val model = TalkViewModel().apply { initializeHttpService(app()) }
        // The lookups block on the network, so io runs them on the IO dispatcher instead of the
        // test's main thread.
        io {
            assertEquals("Kowalski", http.getCaller("600100200")!!.getString("surname"))
            assertTrue(http.getCaller("511222333")!!.getBoolean("blacklisted"))
            // The number has two orders, 1042 and 1041, and the server's latest-by-date choice
            // picks 1042.
            assertEquals(TalkData.OrderDetails("1042", "2026-12-01 10:15:00", "Wysłane"), http.getOrderInfoOnly("600100200"))
            assertEquals(TalkData.OrderDetails("1042", "2026-12-01 10:15:00", "Wysłane"), model.getLastOrder("600100200"))
            assertNull(http.getCaller("999888777"))
            assertNull(http.getOrderInfoOnly("999888777"))
            // For an unknown number the model gives an OrderDetails with all three fields null,
            // while HttpService gives null.
            assertEquals(TalkData.OrderDetails(null, null, null), model.getLastOrder("999888777"))
        }
    }

    @Test
    fun aWrongKeyOrAServerThatIsDownComesBackAsAFailure() {
        // A key other than the data file's apiKey makes the server answer 401 with a message, and
        // HttpService surfaces that message in an IOException.
        shop.saveSettings("wrong-key")
        val http = HttpService(app())
        val refused = runCatching { io { http.getCaller("600100200") } }.exceptionOrNull()
        assertTrue(refused is IOException && refused.message == "Nieprawidłowy klucz API.")

        var answers = listOf<Pair<Boolean, String?>>()
        // The check endpoint needs no key, so it answers true even with the wrong key saved; its
        // callback is posted to the main looper, hence idleUntil.
        http.checkAddress("") { ok, message -> answers = answers + (ok to message) }
        idleUntil("the check") { answers.size == 1 }
        shop.close()
        // With the server stopped nothing listens on the port, so the same check reports false.
        http.checkAddress("") { ok, message -> answers = answers + (ok to message) }
        idleUntil("the failed check") { answers.size == 2 }
        assertEquals(listOf(true, false), answers.map { it.first })
    }

    /**
     * Opens the chat for a number and picks the settings menu item, which is expected to open the
     * statistics dialog as the latest dialog.
     */
    private fun statistics(number: String): SmsChatActivity {
        val intent = Intent(app(), SmsChatActivity::class.java).putExtra("number", number)
        val chat = Robolectric.buildActivity(SmsChatActivity::class.java, intent).setup().get()
        chat.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_settings, 0)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        return chat
    }

    private fun shown(vararg views: View) = views.map { it.visibility == View.VISIBLE }

    @Test
    fun statisticsDialogShowsTheOrderWithItsPartsAndHidesWhatAClientLacks() {
        shop.saveSettings()
        val full = statistics("600100200")
        // The dialog fills in after a background fetch, so the test waits for the order number to
        // appear.
        idleUntil("the order") { full.order_id.text == "#1042" }
        with(full) {
            assertEquals(listOf(false, true, true, true, true, true, true, true), shown(no_connection, other_info, ship_status, exe1, exe2, disc, ref_info, c_title))
            // Tasks appear in the data's order, the dispute shows its id, the refund shows its id
            // after "#", and the complaint shows its status rather than its id.
            assertEquals(listOf("Przesyłka: W drodze", "Oddzwonić", "Faktura", "Spór: Brak części", "#Z-7", "W toku", "#1042"),
                listOf(ship_status, title_exe1, title_exe2, disc_title, ref_id, c_status, toolbar_id).map { it.text.toString() })
        }

        val bare = statistics("511222333")
        idleUntil("the order") { bare.order_id.text == "#77" }
        with(bare) {
            // Order 77 has no shipment status, tasks, dispute, refund or complaint, so only
            // other_info stays visible.
            assertEquals(listOf(true, false, false, false, false, false), shown(other_info, ship_status, con_tasks_container, disc, ref_info, c_title))
        }
    }

    @Test
    fun statisticsDialogSaysNoConnectionWhenTheServerIsDown() {
        shop.saveSettings()
        // The server is stopped before the dialog opens, so the fetch fails and the dialog shows
        // no_connection instead of the order.
        shop.close()
        val chat = statistics("600100200")
        idleUntil("no connection") { chat.no_connection.visibility == View.VISIBLE }
        assertEquals(listOf(false, false), shown(chat.other_info, chat.order_title))
    }
}
