/*
 * Drives the SMS screens under Robolectric: the history list, the new-SMS screen with its
 * recipient chips and number suggestions, the chat screen, and splitMessageSmart. Each test gets a
 * shop server with settings saved, and the init block makes the device look able to send SMS by
 * registering a proxy isms service. store inserts incoming items straight through the repository.
 * rows lays out a RecyclerView and reads the first visible text of each row. The tests then wait
 * on the main looper for the screens to catch up.
 */
package com.example.sellassist

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.telephony.TelephonyManager
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.android.internal.telephony.ISms
import com.example.sellassist.database.SmsHistoryItem
import com.example.sellassist.ui.addsms.AddSmsActivity
import com.example.sellassist.ui.smschat.SmsChatActivity
import com.google.android.material.chip.ChipGroup
import kotlinx.coroutines.flow.first
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowServiceManager
import java.lang.reflect.Proxy
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SmsTest {
    /**
     * Settings are saved when the instance is built, so the server address is stored before any
     * activity starts.
     */
    private val shop = Shop().apply { saveSettings() }

    init {
        // The host device can send SMS.
        shadowOf(app().packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true)
        shadowOf(app().getSystemService(TelephonyManager::class.java)).setIsSmsCapable(true)
        val binder = android.os.Binder()
        // The proxy answers any ISms call by its return type: the binder for IBinder, 1 for int,
        // true for boolean and null otherwise, so calls that reach the service don't fail.
        val sms = Proxy.newProxyInstance(ISms::class.java.classLoader, arrayOf(ISms::class.java)) { _, method, _ ->
            when (method.returnType) {
                android.os.IBinder::class.java -> binder
                Int::class.javaPrimitiveType -> 1
                Boolean::class.javaPrimitiveType -> true
                else -> null
            }
        } as ISms
        // Attaching the proxy under the ISms descriptor makes queryLocalInterface on the binder
        // hand back the proxy itself.
        binder.attachInterface(sms, "com.android.internal.telephony.ISms")
        ShadowServiceManager.addBinderService("isms", ISms::class.java, sms)
    }

    @After
    fun tearDown() = shop.close()

    /**
     * Pops the next activity started on the shadow application, or null when none is left.
     */
    private fun next(): Intent = shadowOf(app()).nextStartedActivity

    /**
     * Each item gets the same date and type, so the time alone orders the items of one test.
     */
    private fun store(number: String, time: String, text: String) = io {
        app().smsHistoryRepository.insertSmsHistoryItem(
            SmsHistoryItem(content = text, phone_number = number, sms_date = "2026-12-10", sms_time = time, type = "incoming")
        )
    }

    /**
     * Measuring and laying out at a fixed 1000 by 3000 size makes the RecyclerView create row
     * views without a window. A row with no visible text would make first() throw.
     */
    private fun rows(list: RecyclerView): List<String> {
        list.measure(0, 0)
        list.layout(0, 0, 1000, 3000)
        return (0 until list.childCount).map { texts(list.getChildAt(it)).first() }
    }

    @Test
    fun historyListsOneRowPerNumberNewestFirstWithSearchSelectionDeleteAndNewSms() {
        store("600100200", "08:00:00", "stara")
        store("511222333", "09:00:00", "pytanie")
        store("600100200", "10:00:00", "nowa")
        val intent = Intent(app(), MainActivity::class.java).putExtra("openFragment", "SmsHistoryFragment")
        val screen = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        val main = screen.get()
        val list = main.findViewById<RecyclerView>(R.id.recyclerView)
        // Three items over two numbers give one row per number: 600100200, whose latest item is at
        // 10:00, comes above 511222333 at 09:00.
        idleUntil("two conversations") { rows(list) == listOf("600100200", "511222333") }

        // Back from another screen, one new SMS shows once.
        screen.pause().stop().restart().start().resume()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // The log is cleared so that only lines written for the following insert are counted.
        ShadowLog.clear()
        store("700800900", "11:00:00", "nowy")
        idleUntil("the new conversation") { rows(list).size == 3 }
        // A single log line starting with "latests" means the insert was handled once after the
        // restart.
        assertEquals(1, ShadowLog.getLogsForTag("SmsHistoryFragment").count { it.msg.startsWith("latests") })

        // Check-all takes only the rows that the search shows, and the search stays on the new list.
        // The search needs no shop server.
        shop.close()
        main.findViewById<EditText>(R.id.search_history).setText("51")
        // Advancing the main looper clock by 300 ms lets any delayed search work posted there run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        // Of the three numbers, only 511222333 contains "51".
        idleUntil("the search") { rows(list) == listOf("511222333") }
        val toolbar = main.findViewById<Toolbar>(R.id.toolbar)
        // The delete action puts the list into selection mode, where check_all and delete_btn act.
        toolbar.menu.performIdentifierAction(R.id.action_delete, 0)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        main.findViewById<View>(R.id.check_all).performClick()
        main.findViewById<View>(R.id.delete_btn).performClick()
        // Only the searched row's single item goes: two items for 600100200 plus one for 700800900
        // leave 3.
        idleUntil("the deletion") { io { app().smsHistoryRepository.allSmsHistoryItems.first() }.size == 3 }
        idleUntil("the searched list") { rows(list).isEmpty() }
        main.findViewById<EditText>(R.id.search_history).setText("")
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        // Clearing the search shows the rest again, with 700800900 at 11:00 above 600100200 at
        // 10:00.
        idleUntil("the whole list") { rows(list) == listOf("700800900", "600100200") }

        // A new SMS during selection mode keeps the checkboxes.
        toolbar.menu.performIdentifierAction(R.id.action_delete, 0)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // Selection mode hides the bottom navigation.
        assertEquals(View.GONE, main.findViewById<View>(R.id.nav_view).visibility)
        store("511222333", "12:00:00", "znowu")
        // The 12:00 item makes 511222333 the newest conversation, so it lands in row 0, and its
        // checkbox being visible shows the new row joined selection mode.
        idleUntil("the third conversation") { list.adapter?.itemCount == 3 }
        // Called only to lay out the rows so getChildAt finds them.
        rows(list)
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById<View>(R.id.checkbox).visibility)
        // The cancel item's action view leaves selection mode, bringing the navigation back and
        // keeping all 3 rows.
        toolbar.menu.findItem(R.id.action_cancel).actionView!!.performClick()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.nav_view).visibility)
        assertEquals(3, rows(list).size)

        toolbar.menu.performIdentifierAction(R.id.action_delete, 0)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        main.findViewById<View>(R.id.check_all).performClick()
        main.findViewById<View>(R.id.delete_btn).performClick()
        idleUntil("the deletion") { list.adapter?.itemCount == 0 }
        // Check-all with no search deletes every stored item, including both items of one number.
        assertEquals(emptyList<SmsHistoryItem>(), io { app().smsHistoryRepository.allSmsHistoryItems.first() })

        toolbar.menu.performIdentifierAction(R.id.action_custom_icon, 0)
        assertEquals(AddSmsActivity::class.java.name, next().component!!.className)
    }

    private fun addRecipient(add: AddSmsActivity, number: String) {
        add.findViewById<EditText>(R.id.edit_text).setText(number)
        add.findViewById<View>(R.id.add_user_btn).performClick()
    }

    @Test
    fun newSmsGoesToEachNineDigitRecipientThenTheFirstChatOpensShowingIt() {
        val add = Robolectric.buildActivity(AddSmsActivity::class.java).setup().get()
        val send = add.findViewById<View>(R.id.send_sms_btn)
        // The three refusals come in this order: no text, then no recipient, then a recipient that
        // isn't nine digits.
        send.performClick()
        idleUntil("the empty-text refusal") { snackbar(add) == "Nie można wysłać pustej wiadomości." }
        add.findViewById<EditText>(R.id.sms).setText("Paczka wysłana")
        send.performClick()
        idleUntil("the no-recipient refusal") { snackbar(add) == "Nie dodano żadnego odbiorcy do wiadomości." }
        addRecipient(add, "60010020")
        send.performClick()
        idleUntil("the bad-recipient refusal") { snackbar(add) == "Wiadomość zawiera niepoprawnych odbiorców" }
        // The eight-digit chip is removed through its close icon before the valid recipients are
        // added.
        add.findViewById<ChipGroup>(R.id.chip_group).getChildAt(0).let { (it as com.google.android.material.chip.Chip).performCloseIconClick() }

        addRecipient(add, "600100200")
        addRecipient(add, "511222333")
        addRecipient(add, "600100200")
        // Adding 600100200 a second time adds no chip.
        assertEquals(2, add.findViewById<ChipGroup>(R.id.chip_group).childCount)
        // Without SEND_SMS nothing is sent: the permission is asked for and the screen stays.
        shadowOf(android.telephony.SmsManager.getDefault()).clearLastSentMultipartTextMessageParams()
        send.performClick()
        assertEquals(null, shadowOf(android.telephony.SmsManager.getDefault()).lastSentMultipartTextMessageParams)
        // generateSequence drains the started activities until next gives null, and every one of
        // them is a permission request.
        assertEquals(setOf(PackageManager.ACTION_REQUEST_PERMISSIONS), generateSequence { shadowOf(app()).nextStartedActivity }.map { it.action }.toSet())
        shadowOf(app()).grantPermissions(Manifest.permission.SEND_SMS)
        send.performClick()
        // The last message sent went to the second chip, 511222333.
        assertEquals("511222333", shadowOf(android.telephony.SmsManager.getDefault()).lastSentMultipartTextMessageParams.destinationAddress)
        // The first started activity carries the first recipient's number; the next one started is
        // MainActivity.
        val chatIntent = next()
        assertEquals(MainActivity::class.java.name, next().component!!.className)
        assertEquals("600100200", chatIntent.getStringExtra("number"))

        // Each sent SMS is also posted to the server, one entry per recipient.
        idleUntil("both SMS posted to the shop") { shop.posted("sms").length() == 2 }
        val stored = io { app().smsHistoryRepository.allSmsHistoryItems.first() }
        assertEquals(setOf("600100200", "511222333"), stored.map { it.phone_number }.toSet())
        // The item stored for 600100200 carries the surname from the server's client entry.
        assertEquals("Kowalski", stored.single { it.phone_number == "600100200" }.surname)

        val chat = Robolectric.buildActivity(SmsChatActivity::class.java, chatIntent).setup().get()
        val list = chat.findViewById<RecyclerView>(R.id.recyclerView)
        // The chat opened from that intent lists the text that was just sent.
        idleUntil("the message in the chat") { rows(list) == listOf("Paczka wysłana") }
    }

    @Test
    fun newSmsRecipientFieldListsTheStoredNumbersStartingWithTheText() {
        store("722333444", "08:00:00", "pierwsza")
        io {
            app().smsHistoryRepository.insertSmsHistoryItem(SmsHistoryItem(content = "druga", phone_number = "722333444",
                sms_date = "2026-12-10", sms_time = "09:00:00", type = "incoming", name = "Piotr", surname = "Zieliński",
                status = "W realizacji", statusId = "3101", statusDate = "2026-12-15 12:30:00"))
        }
        store("700800900", "10:00:00", "pytanie")
        store("511222333", "11:00:00", "dzięki")
        val add = Robolectric.buildActivity(AddSmsActivity::class.java).setup().get()
        val list = add.findViewById<RecyclerView>(R.id.recyclerView)
        // Types the text, lets any delayed search run, then waits for the suggestion rows.
        fun search(text: String, expected: List<String>) {
            add.findViewById<EditText>(R.id.edit_text).setText(text)
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
            idleUntil("the numbers starting with $text") { rows(list) == expected }
        }
        // Two items for 722333444 still give one suggestion row for it.
        search("7", listOf("722333444", "700800900"))
        search("72", listOf("722333444"))
        // The row shows the number followed by the status id, status date and status of the item
        // that carries them.
        assertEquals(listOf("722333444", "3101", "2026-12-15 12:30:00", "W realizacji"), texts(list.getChildAt(0)))
        // No number starts with 9, even though 700800900 contains it, so the list is empty.
        search("9", emptyList())
    }

    @Test
    fun chatSendsRefusesEmptyTextAndCalls() {
        // CALL_PHONE is granted up front so the call action starts its intent without asking for
        // the permission.
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE)
        store("600100200", "08:00:00", "Kiedy paczka?")
        val intent = Intent(app(), SmsChatActivity::class.java).putExtra("number", "600100200")
        val chat = Robolectric.buildActivity(SmsChatActivity::class.java, intent).setup().get()
        val list = chat.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil("the conversation") { list.adapter?.itemCount == 1 }

        chat.findViewById<View>(R.id.send_sms_btn).performClick()
        idleUntil("the refusal") { snackbar(chat) == "Nie można wysłać pustej wiadomości" }
        chat.findViewById<EditText>(R.id.sms).setText("Jutro")
        chat.findViewById<View>(R.id.send_sms_btn).performClick()
        // Without SEND_SMS the permission is asked for and the text stays to send again.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, next().action)
        assertEquals("Jutro", chat.findViewById<EditText>(R.id.sms).text.toString())
        shadowOf(app()).grantPermissions(Manifest.permission.SEND_SMS)
        chat.findViewById<View>(R.id.send_sms_btn).performClick()
        idleUntil("the outgoing message") { list.adapter?.itemCount == 2 }
        // The adapter's view types are layout ids, here the incoming stored item followed by the
        // outgoing one.
        assertEquals(listOf(R.layout.incoming_chat_layout, R.layout.outgoing_chat_layout), (0..1).map { list.adapter!!.getItemViewType(it) })
        idleUntil("the confirmation") { snackbar(chat) == "Wiadomość wysłana" }

        chat.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_call, 0)
        // The call action starts an intent whose data is the tel: URI of the chat's number.
        assertEquals("tel:600100200", next().dataString)
    }

    @Test
    fun splitMessageSmartKeepsSmsLimits() {
        // Built without a number extra, since only splitMessageSmart is called.
        val chat = Robolectric.buildActivity(SmsChatActivity::class.java).setup().get()
        assertEquals(listOf("krótka"), chat.splitMessageSmart("krótka"))
        // 40 words of 5 letters make 239 characters. 25 words fill 149, and a 26th word would
        // reach 155, past the 153-character part of a GSM 7-bit multipart SMS. The remaining 15
        // words make 89, and the space at the cut is dropped.
        val gsm = chat.splitMessageSmart(List(40) { "slowo" }.joinToString(" "))
        assertEquals(listOf(149, 89), gsm.map { it.length })
        // With Polish letters the part limit is the UCS-2 one of 67. 13 four-letter words make 64,
        // and a 14th would make 69. The other 7 words make 34.
        val unicode = chat.splitMessageSmart(List(20) { "żółw" }.joinToString(" "))
        assertEquals(listOf(64, 34), unicode.map { it.length })
        // With no space to break at, the text is cut at 153 characters, leaving 47.
        assertEquals(listOf(153, 47), chat.splitMessageSmart("x".repeat(200)).map { it.length })
    }
}
