/*
 * Drives the settings screens under Robolectric: main menu to settings, then API settings, address
 * and phone dialogs, and the predefined-message list. Each test clicks real views and then polls
 * until a snackbar text, a repository value or a list state shows the outcome. It also reads back
 * what `shop` recorded as posted to phones. `fill` and `dialog` are the shared entry points:
 * `fill` submits the three API fields, and `dialog` fills and saves whichever dialog opened last.
 */
package com.example.sellassist

import android.app.Dialog
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.example.sellassist.ui.settings.ApiActivity
import com.example.sellassist.ui.settings.MessagesActivity
import com.example.sellassist.ui.settings.SettingsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * JUnit makes a new instance per test, so each test gets its own Shop, closed in tearDown.
     */
    private val shop = Shop()

    @After
    fun tearDown() = shop.close()

    /**
     * Pops the next intent recorded by the shadow application, so successive calls return
     * successive started activities.
     */
    private fun next(): Intent = shadowOf(app()).nextStartedActivity

    private fun fill(api: ApiActivity, key: String, address: String, phone: String) {
        api.findViewById<EditText>(R.id.api_key).setText(key)
        api.findViewById<EditText>(R.id.address).setText(address)
        api.findViewById<EditText>(R.id.phone_number).setText(phone)
        api.findViewById<TextView>(R.id.btn_add).performClick()
    }

    /**
     * The address, phone and message dialogs all use the same sms and btn_save_sms ids, so one
     * helper serves all three.
     */
    private fun dialog(text: String): Dialog = ShadowDialog.getLatestDialog().apply {
        findViewById<EditText>(R.id.sms).setText(text)
        findViewById<TextView>(R.id.btn_save_sms).performClick()
    }

    @Test
    fun settingsOpenFromCallHistoryAndApiSettingsSaveRegisterAndShowWhatWasSavedLast() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_settings, 0)
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, next()).setup().get()
        settings.findViewById<TextView>(R.id.api_settings).performClick()
        // Kept so the screen can be rebuilt later from the same intent.
        val apiIntent = next()

        val api = Robolectric.buildActivity(ApiActivity::class.java, apiIntent).setup().get()
        // A blank phone is refused before anything counts as saved.
        fill(api, Shop.KEY, shop.address, "")
        idleUntil("the refusal") { snackbar(api) == "Uzupełnij wszystkie pola." }
        fill(api, "wrong-key", shop.address, "500600700")
        idleUntil("the server's refusal") { snackbar(api) == "Nieprawidłowy klucz API." }
        fill(api, Shop.KEY, shop.address, "500600700")
        idleUntil("the save") { snackbar(api) == "Zapisano wszystkie dane." }
        fill(api, Shop.KEY, shop.address, "500600701")
        // The snackbar would still show the first save's text, so this waits on the stored number
        // instead.
        idleUntil("the second save") { io { app().personRepository.getPhoneNumber() } == "500600701" }
        // Index 1: both saves posted a registration, and the second holds the new number.
        assertEquals("500600701", shop.posted("phones").getJSONObject(1).getString("phone"))

        val reopened = Robolectric.buildActivity(ApiActivity::class.java, apiIntent).setup().get()
        // A rebuilt screen shows the stored values only once they have loaded, hence the wait.
        idleUntil("the stored settings") { reopened.findViewById<EditText>(R.id.phone_number).text.toString() == "500600701" }
        assertEquals(shop.address, reopened.findViewById<EditText>(R.id.address).text.toString())
        assertEquals(Shop.KEY, reopened.findViewById<EditText>(R.id.api_key).text.toString())

        // The address brick edits the stored address once the server has checked it.
        Shop().use { other ->
            reopened.findViewById<View>(R.id.address_brick).performClick()
            // Says "edit" because an address is stored; with nothing stored, the title says "add".
            assertEquals("Edytuj swój adres Sellasist", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.title).text)
            dialog(other.address)
            idleUntil("the new address") { io { app().personRepository.getAddress() } == other.address }
        }

        // Back leaves the screen from the phone number field too.
        reopened.findViewById<EditText>(R.id.phone_number).requestFocus()
        // Sends a full down/up pair, as back acts on the release of a tracked press.
        reopened.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        reopened.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertTrue(reopened.isFinishing)
    }

    @Test
    fun addressBrickAddsWhenNothingIsStored() {
        val api = Robolectric.buildActivity(ApiActivity::class.java).setup().get()
        api.findViewById<View>(R.id.address_brick).performClick()
        assertEquals("Dodaj swój adres Sellasist", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.title).text)
        dialog(shop.address)
        idleUntil("the added address") { io { app().personRepository.getAddress() } == shop.address }
    }

    @Test
    fun phoneBrickEditIsStoredOnlyForARegisteredDevice() {
        // Per the asserts below, this leaves phone 500600700 stored while nothing is posted to
        // phones, so the device's token is unknown to the server.
        shop.saveSettings()
        val api = Robolectric.buildActivity(ApiActivity::class.java).setup().get()
        // Waits for the stored settings to load before the brick is clicked.
        idleUntil("the stored settings") { api.apiKeyExists }
        api.findViewById<View>(R.id.phone_brick).performClick()
        dialog("600700801")
        idleUntil("the refusal of an unknown device") { snackbar(api) == "Nieprawidłowy klucz API." }
        // The refused edit changes neither the server's list nor the stored number.
        assertEquals(0, shop.posted("phones").length())
        assertEquals("500600700", io { app().personRepository.getPhoneNumber() })

        // This save registers the device, so the next edit can be accepted.
        fill(api, Shop.KEY, shop.address, "500600700")
        idleUntil("the save") { snackbar(api) == "Zapisano wszystkie dane." }
        api.findViewById<View>(R.id.phone_brick).performClick()
        assertEquals("Edytuj swój numer telefonu", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.title).text)
        dialog("600700801")
        idleUntil("the edit") { snackbar(api) == "Zapisano." }
        // Index 0: the edit changed the one existing registration rather than adding another.
        assertEquals("600700801", shop.posted("phones").getJSONObject(0).getString("phone"))
        val reopened = Robolectric.buildActivity(ApiActivity::class.java).setup().get()
        idleUntil("the new number") { reopened.findViewById<EditText>(R.id.phone_number).text.toString() == "600700801" }
    }

    @Test
    fun predefinedMessagesAreAddedEditedAndLimitedToFive() {
        // Only created, so the list has not loaded when add is first clicked.
        val screen = Robolectric.buildActivity(MessagesActivity::class.java).create()
        val messages = screen.get()
        val list = messages.findViewById<RecyclerView>(R.id.recyclerView)
        fun shown(): List<String> {
            // Forces measure and layout, so child views exist for reading texts and for
            // getChildAt.
            list.measure(0, 0); list.layout(0, 0, 1000, 2000)
            return texts(list)
        }
        // The first is added before the list has loaded.
        messages.findViewById<TextView>(R.id.btn_add).performClick()
        screen.start().resume().visible()
        for (n in 1..2) {
            // For n = 1 the dialog is already open from the click made before start.
            if (n > 1) messages.findViewById<TextView>(R.id.btn_add).performClick()
            dialog("Wiadomość $n")
            // Each add must land before the next, or counts could be skipped.
            idleUntil("message $n") { list.adapter?.itemCount == n }
        }
        idleUntil("two messages") { shown() == listOf("Wiadomość 1", "Wiadomość 2") }

        // The second child is message 2; clicking it opens its edit dialog.
        list.getChildAt(1).performClick()
        dialog("Poprawiona")
        idleUntil("the edit") { shown() == listOf("Wiadomość 1", "Poprawiona") }

        for (n in 3..5) {
            messages.findViewById<TextView>(R.id.btn_add).performClick()
            dialog("Wiadomość $n")
            idleUntil("message $n") { list.adapter?.itemCount == n }
        }
        // A sixth add opens no dialog and only shows the limit.
        messages.findViewById<TextView>(R.id.btn_add).performClick()
        idleUntil("the refusal") { snackbar(messages) == "Możesz mieć maksymalnie 5 predefiniowanych wiadomości" }
    }
}
