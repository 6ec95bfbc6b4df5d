package com.example.sellassist

import android.Manifest
import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.os.Looper
import android.telecom.Call
import android.telecom.InCallService
import android.telecom.ParcelableCall
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.internal.telecom.IInCallAdapter
import com.android.internal.telecom.IInCallService
import com.example.sellassist.call.CallManager
import com.example.sellassist.call.CallService
import com.example.sellassist.talk.TalkActivity
import com.example.sellassist.talk.TalkingService
import kotlinx.coroutines.flow.first
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import java.lang.reflect.Proxy
import java.time.Duration

/** Drives CallService as the telecom host does, recording what the app asks telecom to do. */
@RunWith(RobolectricTestRunner::class)
class CallsTest {
    private val shop = Shop().apply { saveSettings() }
    private val service: ServiceController<CallService> = Robolectric.buildService(CallService::class.java).create()
    private val telecom = mutableListOf<String>()

    @After
    fun tearDown() {
        service.destroy()
        shop.close()
    }

    private val host = IInCallService.Stub.asInterface(service.get().onBind(Intent(InCallService.SERVICE_INTERFACE))).apply {
        setInCallAdapter(Proxy.newProxyInstance(IInCallAdapter::class.java.classLoader, arrayOf(IInCallAdapter::class.java)) { _, method, args ->
            telecom += method.name + (args?.drop(1)?.joinToString(",", "(", ")") ?: "")
            null
        } as IInCallAdapter)
    }
    private var direction = 0
    private var number = "600100200"

    private fun parcel(state: Int, id: String = "call-1") = ParcelableCall.ParcelableCallBuilder().setId(id).setState(state)
        .setHandle(if (number == "") null else Uri.parse("tel:%2B48$number")).setCallDirection(direction)
        .setChildCallIds(emptyList()).setConferenceableCallIds(emptyList()).createParcelableCall()

    private fun addCall(direction: Int, state: Int) {
        this.direction = direction
        host.addCall(parcel(state))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun changeState(state: Int, id: String = "call-1") {
        host.updateCall(parcel(state, id))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun startedActivity(): Intent = shadowOf(app()).nextStartedActivity

    /** The ringing screen opens once the shop has answered the caller lookup. */
    private fun ringingScreen(): Intent {
        idleUntil("the ringing screen") { shadowOf(app()).peekNextStartedActivity() != null }
        return startedActivity()
    }

    private fun historyRow() = run {
        idleUntil("the history row") { io { app().repository.allHistoryItems.first() }.isNotEmpty() }
        io { app().repository.allHistoryItems.first() }.single()
    }

    @Test
    fun outgoingCallIsTimedHungUpRecordedAndPostedThenDialledAgainFromHistory() {
        addCall(Call.Details.DIRECTION_OUTGOING, Call.STATE_DIALING)
        val screen = startedActivity()
        assertEquals("calling", screen.getStringExtra("type"))
        assertEquals("600100200", screen.getStringExtra("number"))
        val talk = Robolectric.buildActivity(TalkActivity::class.java, screen).setup().get()

        changeState(Call.STATE_ACTIVE)
        val start = shadowOf(app()).nextStartedService
        assertEquals(TalkingService.Actions.START.toString(), start.action)
        Robolectric.buildService(TalkingService::class.java, start).create().startCommand(0, 1)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(3L, CallDataProvider.getCurrentTime())
        assertEquals("00:03", talk.findViewById<TextView>(R.id.duration).text.toString())
        assertEquals("Połączono", talk.findViewById<TextView>(R.id.call_text).text.toString())

        talk.findViewById<View>(R.id.keyboard).performClick()
        talk.findViewById<View>(R.id.btn_5).performClick()
        talk.findViewById<View>(R.id.btn_hash).performClick()
        talk.findViewById<View>(R.id.btn_end_call).performClick()
        assertEquals(listOf("playDtmfTone(5)", "stopDtmfTone()", "playDtmfTone(#)", "stopDtmfTone()", "disconnectCall()"), telecom)

        changeState(Call.STATE_DISCONNECTED)
        assertTrue(talk.isFinishing)
        val row = historyRow()
        assertEquals(listOf("600100200", "00:00:03", "Jan", "Kowalski", "1042", "Wysłane"),
            listOf(row.phone_number, row.call_time, row.name, row.surname, row.statusId, row.status))
        assertTrue(row.do_call && row.do_answer)
        idleUntil("the call posted to the shop") { shop.posted("calls").length() == 1 }
        assertEquals("wychodzące", shop.posted("calls").getJSONObject(0).getString("status"))

        // STOP sets the time back to 0 for the next call.
        val stop = shadowOf(app()).nextStartedService
        assertEquals(TalkingService.Actions.STOP.toString(), stop.action)

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(app()).grantPermissions(Manifest.permission.CALL_PHONE)
        val list = main.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil("the call history row") { list.adapter?.itemCount == 1 }
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        assertTrue(texts(list).containsAll(listOf("Jan Kowalski", "(00:00:03)", "#1042", "Dzisiaj")))
        list.getChildAt(0).performClick()
        val dial = startedActivity()
        assertEquals(Intent.ACTION_CALL, dial.action)
        assertEquals("tel:600100200", dial.dataString)
    }

    @Test
    fun incomingCallNeverAnsweredWhileHiddenRingsThroughTheReceiverAndIsMissed() {
        AppStatus.isActivityVisible = false
        addCall(Call.Details.DIRECTION_INCOMING, Call.STATE_RINGING)
        val ringing = ringingScreen()
        assertEquals("ringing", ringing.getStringExtra("type"))
        assertEquals("600100200", ringing.getStringExtra("number"))

        changeState(Call.STATE_DISCONNECTED)
        val row = historyRow()
        assertEquals("", row.call_time)
        assertTrue(!row.do_call && !row.do_answer)
        idleUntil("the call posted to the shop") { shop.posted("calls").length() == 1 }
        assertEquals("nieodebrane", shop.posted("calls").getJSONObject(0).getString("status"))
    }

    @Test
    fun incomingCallWhileVisibleOpensRingingScreenWhereDragAnswersAndDeclineRejects() {
        AppStatus.isActivityVisible = true
        addCall(Call.Details.DIRECTION_INCOMING, Call.STATE_RINGING)
        val intent = ringingScreen()
        assertEquals(TalkActivity::class.java.name, intent.component!!.className)
        val talk = Robolectric.buildActivity(TalkActivity::class.java, intent).setup().get()
        assertEquals("600100200", talk.findViewById<TextView>(R.id.caller_number).text.toString())
        assertEquals(View.GONE, talk.findViewById<View>(R.id.caller_info).visibility)

        val audio = app().getSystemService(AudioManager::class.java)
        assertTrue(audio.isSpeakerphoneOn)

        // A drag that a parent takes over ends in a cancel; the next drag answers again.
        val circle = talk.findViewById<View>(R.id.accept_call)
        circle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 0f, 0))
        circle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 10f, 0f, 0))
        circle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 0f, 0))
        talk.findViewById<View>(R.id.decline_call).performClick()
        assertEquals(listOf("answerCall(0)", "answerCall(0)", "rejectCall(false,null)"), telecom)

        // The answered call leaves the loudspeaker that the ringtone used.
        changeState(Call.STATE_ACTIVE)
        assertFalse(audio.isSpeakerphoneOn)
        AppStatus.isActivityVisible = false
    }

    @Test
    fun blacklistedCallerRingingWhileShownIsMarkedOnTheRingingScreen() {
        AppStatus.isActivityVisible = true
        number = "511222333"
        addCall(Call.Details.DIRECTION_INCOMING, Call.STATE_RINGING)
        val talk = Robolectric.buildActivity(TalkActivity::class.java, ringingScreen()).setup().get()
        assertEquals("Klient na czarnej liście", talk.findViewById<TextView>(R.id.caller_info).text.toString())
        assertEquals(View.VISIBLE, talk.findViewById<View>(R.id.caller_info).visibility)
        AppStatus.isActivityVisible = false
    }

    @Test
    fun callEndingWhileAnotherRingsKeepsItsOwnRowAndLeavesTheOtherOnScreen() {
        addCall(Call.Details.DIRECTION_OUTGOING, Call.STATE_DIALING)
        changeState(Call.STATE_ACTIVE)
        number = "511222333"
        direction = Call.Details.DIRECTION_INCOMING
        host.addCall(parcel(Call.STATE_RINGING, "call-2"))
        shadowOf(Looper.getMainLooper()).idle()

        number = "600100200"
        direction = Call.Details.DIRECTION_OUTGOING
        changeState(Call.STATE_DISCONNECTED)
        val row = historyRow()
        assertEquals("600100200", row.phone_number)
        assertTrue(row.do_call)
        assertEquals(GsmCall.Status.RINGING, CallManager.call.value?.status)
    }

    @Test
    fun withheldCallOfUnknownDirectionEndingWhileTheShopIsDownIsStillRecorded() {
        number = ""
        addCall(Call.Details.DIRECTION_UNKNOWN, Call.STATE_ACTIVE)
        shop.close()
        changeState(Call.STATE_DISCONNECTED)
        val row = historyRow()
        assertEquals(listOf("", "Brak", ""), listOf(row.phone_number, row.statusId, row.name))
        assertFalse(row.do_call)
    }
}
