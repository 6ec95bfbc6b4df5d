/*
 * Acts as the phone's in-call service, following each call from the moment telecom adds it until
 * it is removed. onCallAdded works out the number and direction and keeps them per call in
 * callsOn. It registers callCallback, and for incoming calls it rings and queries HttpService
 * before opening TalkActivity or firing a broadcast to CallActionReceiver. callCallback passes
 * each state change to CallManager, stops the ringtone and starts TalkingService once a call is
 * active. onCallRemoved reads the call length from CallDataProvider and stops TalkingService;
 * unless another removal came within a second, it saves a HistoryItem locally and posts it to the
 * server.
 */
package com.example.sellassist.call

import android.Manifest
import android.annotation.SuppressLint
import android.app.Notification
import android.app.PendingIntent
import android.app.Person
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Icon
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.Ringtone
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.telecom.Call
import android.telecom.InCallService
import android.util.Log

import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.graphics.drawable.IconCompat

import com.example.sellassist.AppStatus
import com.example.sellassist.CallDataProvider
import com.example.sellassist.DialerApplication
import com.example.sellassist.HttpService
import com.example.sellassist.R
import com.example.sellassist.database.HistoryItem
import com.example.sellassist.database.HistoryItemRepository
import com.example.sellassist.talk.TalkActivity
import com.example.sellassist.talk.TalkingService

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

import kotlin.properties.Delegates

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The properties below hold the data of the most recently added call, while callsOn keeps each
 * call's own. The framework calls onCallAdded and onCallRemoved once per call, so with two calls
 * at once the properties describe only the later one.
 */
class CallService : InCallService() {
    /**
     * Set on each onCallAdded with "tel:" and "+48" removed. Being lateinit, it throws if read
     * before the first call is added, and the notification builders and the fallback in
     * onCallRemoved read it.
     */
    private lateinit var phoneNumber: String
    /**
     * The call DTMF tones go to. onCallRemoved clears it only when the removed call is this one,
     * so removing an earlier call leaves a later one as the target, while removing the latest
     * leaves null even if another call is still on.
     */
    private var currentCall: Call? = null
    /**
     * The single ringtone in use: playRingtone replaces it and stopRingtone stops it.
     */
    private var ringtone: Ringtone? = null
    lateinit var repository: HistoryItemRepository
    /**
     * Time in milliseconds of the last removal that passed the debounce in onCallRemoved; the
     * starting 0 lets the first removal through.
     */
    private var lastCallRemovedTime: Long = 0
    /**
     * Channel id shared by createNotificationChannel and both notification builders; on Android 8
     * and later a notification posted to a channel that was never created is not shown.
     */
    private var NOTIFICATION_CHANNEL = "incoming_call"
    private var NOTIFICATION_ID = 1
    /**
     * Each request code is also turned into its intent's action string, so the three
     * PendingIntents stay distinct and FLAG_UPDATE_CURRENT does not make one overwrite another.
     */
    private var ACCEPT_INTENT_ID = 101
    private var CONTENT_INTENT_ID = 102
    private var DECLINE_INTENT_ID = 103
    /**
     * true means outgoing and false means incoming or unknown; the notNull delegate throws if this
     * is read before onCallAdded first sets it.
     */
    private var callDirection by Delegates.notNull<Boolean>()
    /**
     * The number, direction and start date ("dd-MM-yyyy HH:mm") of each call still on, taken in
     * onCallAdded, so that a call's history row keeps its own even when another call came after it.
     */
    private val callsOn = HashMap<Call, Triple<String, Boolean, String>>()
    /**
     * callerId, callerStatus and callerStatusDate are written by the removal coroutine just before
     * being copied into the HistoryItem. callerId falls back to "Brak" when there is no order id,
     * and the other two fall back to "".
     */
    private lateinit var callerId: String
    private lateinit var callerStatus: String
    private lateinit var callerStatusDate: String
    /**
     * Set once in onCreate, and only on Android 8 and later; onCallRemoved uses it only as the
     * fallback date for a call missing from callsOn.
     */
    var todayDate = ""
    /**
     * A removal that follows the previous accepted removal by less than this is skipped in
     * onCallRemoved.
     */
    private val debounceThreshold = 1000L // 1 second debounce threshold

    /**
     * Turns a keypad index into the DTMF character for Call.playDtmfTone: 0 to 9 map to their
     * digits, 10 to '*' and 11 to '#'. Any other index finds no entry.
     */
    private var digitToCharMap = mapOf(
        0 to '0',
        1 to '1',
        2 to '2',
        3 to '3',
        4 to '4',
        5 to '5',
        6 to '6',
        7 to '7',
        8 to '8',
        9 to '9',
        10 to '*',
        11 to '#',
    )

    companion object {
        // Set in onCreate and cleared in onDestroy, so getInstance returns null whenever no
        // service instance is alive.
        private var instance: CallService? = null

        fun getInstance(): CallService? {
            return instance
        }
    }

    /**
     * The repository must come from DialerApplication; the cast throws if the application class is
     * a different one.
     */
    override fun onCreate() {
        super.onCreate()
        instance = this  // Store the instance of the service
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val currentDateTime = LocalDateTime.now()
            val formatter = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm")
            val formattedDateTime = currentDateTime.format(formatter)
            todayDate = formattedDateTime.toString()
        }
        this.repository = (application as DialerApplication).repository
    }

    /**
     * True when a wired headset is on or Bluetooth A2DP audio is active; playRingtone then plays
     * nothing.
     */
    fun isHeadsetPlugged(context: Context): Boolean {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        return audioManager.isWiredHeadsetOn || audioManager.isBluetoothA2dpOn
    }

    /**
     * Plays the default ringtone through the loudspeaker. When isHeadsetPlugged is true it returns
     * before anything else, so no ringtone plays and the speakerphone is left as it was.
     */
    private fun playRingtone() {
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        if (isHeadsetPlugged(this)) {
            return
        }

        val ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
        // A ringtone that is already sounding is stopped first, as this one takes its place.
        ringtone?.stop()
        ringtone = RingtoneManager.getRingtone(this, ringtoneUri)

        ringtone?.audioAttributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()

        // The mode and speakerphone are set before play, so the ringtone is routed to the
        // loudspeaker; stopRingtone turns the speakerphone off again.
        audioManager.setMode(AudioManager.MODE_NORMAL)
        audioManager.isSpeakerphoneOn = true

        Log.d("CallService", "Start process of setting ringtone 4")
        ringtone?.play()
    }

    /**
     * Turns the speakerphone off even when no ringtone was playing, since callCallback calls this
     * on every state change.
     */
    private fun stopRingtone() {
        Log.d("CallService", "Stop ringtone")
        ringtone?.stop()
        (getSystemService(Context.AUDIO_SERVICE) as AudioManager).isSpeakerphoneOn = false
    }

    /**
     * Runs once per call the framework adds. It fills phoneNumber and the direction, records both
     * with the start time in callsOn, registers callCallback and hands the call to CallManager.
     * Outgoing calls open TalkActivity at once, while incoming ones ring and open a screen only
     * after the caller lookup.
     */
    override fun onCallAdded(call: Call?) {
        super.onCallAdded(call)
        currentCall = call
        Log.d("CallService", "1. Registered callback of call added.")
        call?.let {
            // The scheme is stripped and then the rest is decoded, so an escaped plus becomes '+'
            // before the country prefix is removed. For example, "tel:%2B48600100200" becomes
            // "600100200". A withheld number has no handle and gives "".
            phoneNumber = Uri.decode((call.details.handle?.toString() ?: "").removePrefix("tel:"))
            phoneNumber = phoneNumber.removePrefix("+48")
            CallDataProvider.updateCallerNumber(phoneNumber)
            Log.d("HttpService", "CallServic number: $phoneNumber")
            // This local shadows the property and holds a Call.Details direction constant. Before Q
            // the value is derived from the state, and any state other than connecting, dialing or
            // ringing leaves it incoming.
            var callDirection: Int = Call.Details.DIRECTION_INCOMING
            // On Android 10 and later the framework reports the direction directly, and it can
            // also be DIRECTION_UNKNOWN.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                callDirection = call.details.callDirection
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                val state = call.state
                Log.d("CallService", "StateL $state")
                when (state) {
                    Call.STATE_CONNECTING -> {
                        callDirection = Call.Details.DIRECTION_OUTGOING
                    }
                    Call.STATE_DIALING -> {
                        callDirection = Call.Details.DIRECTION_OUTGOING
                    }
                    // Before Android 10 a ringing call plays the ringtone here and again in the
                    // incoming branch below; the second playRingtone stops the first before
                    // starting.
                    Call.STATE_RINGING -> {
                        callDirection = Call.Details.DIRECTION_INCOMING
                        playRingtone()
                    }
                }
            }
            // The property is always set: an unknown direction counts as incoming, as onCallRemoved
            // reads it.
            if(callDirection != Call.Details.DIRECTION_OUTGOING){
                this.callDirection = false
            }
            if(callDirection == Call.Details.DIRECTION_OUTGOING){
                this.callDirection = true
            }
            Log.d("CallService", "Call direction - " + callDirection)
            // Keyed by the Call object, so each call keeps the values read here until
            // onCallRemoved takes them out.
            callsOn[call] = Triple(phoneNumber, this.callDirection, LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm")))
            // The same callCallback object serves every call, and onCallRemoved unregisters it
            // call by call.
            call.registerCallback(callCallback)
            if(callDirection == Call.Details.DIRECTION_OUTGOING) {
                Log.d("CallService", "callDirection Outgoing")
                val intent = Intent(this@CallService, TalkActivity::class.java).apply {
                    putExtra("type", "calling")
                    putExtra("number", phoneNumber)
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                startActivity(intent)
            }

            CallManager.updateCall(call)

            Log.d("CallService", "2: " + AppStatus.isActivityVisible)
            // A call whose direction is DIRECTION_UNKNOWN takes neither this branch nor the
            // outgoing one: it gets no ringtone and no screen, though it is recorded as incoming.
            if(callDirection == Call.Details.DIRECTION_INCOMING) {
                Log.d("CallService", "callDirection Incoming")
                playRingtone()
                // Written only inside the coroutine. The screen logic below sits in the same
                // coroutine after the two HTTP requests, so no screen opens until both return or
                // one throws. If getCaller throws, getOrderInfoOnly is not called and blacklisted
                // stays false.
                var blacklisted = false
                GlobalScope.launch {
                    try {
                        val httpService = HttpService(applicationContext)
                        val phoneNumberJson = httpService.getCaller(phoneNumber)

                        val hOrder = httpService.getOrderInfoOnly(phoneNumber)
                        Log.d("CallService", "Order info: $hOrder")

                        // Check if phoneNumberJson is not null
                        if (phoneNumberJson != null) {
                            // Mark as blacklisted when the "blacklisted" flag is true
                            if (phoneNumberJson.optBoolean("blacklisted", false)) {
                                blacklisted = true
                            }
                        }
                        Log.d("CallService", "Blacklisted: $blacklisted")
                    } catch (e: Exception) {
                        Log.e("HttpService: ", "Error fetching caller info", e)
                    }
                // With no visible activity, the content broadcast goes straight to
                // CallActionReceiver, carrying the blacklist flag and the number, in place of the
                // ringing screen.
                if(!AppStatus.isActivityVisible){
                    Log.d("CallService", "Creating Notification while ringing")
                    val intentContent = Intent(applicationContext, CallActionReceiver::class.java).apply {
                        action = CONTENT_INTENT_ID.toString()
                        putExtra("isBlacklisted", blacklisted)
                        putExtra("number", phoneNumber)
                    }
                    val fullScreenPendingIntent = PendingIntent.getBroadcast(
                        applicationContext,
                        CONTENT_INTENT_ID,
                        intentContent,
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )
                    // Sent at once instead of being attached to a notification.
                    fullScreenPendingIntent.send()
                }
                // With an activity visible, the ringing screen opens directly and receives the
                // blacklist flag.
                if (AppStatus.isActivityVisible){
                    val intent = Intent(this@CallService, TalkActivity::class.java).apply {
                        putExtra("type", "ringing")
                        putExtra("number", phoneNumber)
                        putExtra("isBlacklisted", blacklisted)
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    }
                    startActivity(intent)
                }
                }
            }
        }
    }

    /**
     * One shared callback for all calls, so onStateChanged acts on the call it is given rather
     * than on currentCall.
     */
    private val callCallback = object : Call.Callback() {
        override fun onStateChanged(call: Call, state: Int) {
            Log.d("CallService", "Registered callback of stateChanged. " + call.state)
            CallManager.updateCall(call)
            // Any state change, such as ringing to active or ringing to disconnected, ends the
            // ringtone.
            stopRingtone()
            // Runs on every change into STATE_ACTIVE, so a call that returns to active, for
            // example after a hold, sends START again.
            if (call.state == Call.STATE_ACTIVE) {
                Log.d("CallService", "CallActive - start Talking service - call active")
                Intent(applicationContext, TalkingService::class.java).also {
                    it.action = TalkingService.Actions.START.toString()
                    startService(it)
                }
            }
            Log.d("CallService", "TEST_CALLS" + calls)
        }
    }

    /**
     * Works out the history status at once, then does the lookups, local insert and upload in a
     * coroutine. The destructured locals shadow the properties of the same names for the rest of
     * the method.
     */
    override fun onCallRemoved(call: Call?) {
        // The removed call's own number, direction and date, not those of a call added after it.
        val (phoneNumber, callDirection, todayDate) = callsOn.remove(call) ?: Triple(phoneNumber, callDirection, todayDate)
        var doAnswer = false
        var callTime: String = ""
        var stat: String  = ""
        super.onCallRemoved(call)
        if(currentCall == call){
            currentCall = null
        }
        val notificationManager = NotificationManagerCompat.from(this)
        // Cancels the incoming-call notification whichever call was removed.
        notificationManager.cancel(NOTIFICATION_ID)
        // The value is treated as seconds. For example, 0 on an outgoing call gives an empty time
        // and "nie połączono", and 0 on an incoming one gives "nieodebrane". 125 on an incoming
        // call gives "00:02:05", doAnswer true and "przychodzące". A null value leaves time and
        // status empty and doAnswer false.
        CallDataProvider.getCurrentTime()?.let {
            if(it.toInt() == 0){
                if (callDirection){
                    callTime = ""
                    stat = "nie połączono"
                }
                else{
                    callTime = ""
                    stat = "nieodebrane"
                }
            } else {
                callTime = formatSecondsToHHMMSS(it)
                doAnswer = true
                stat = if (callDirection){
                    "wychodzące"
                } else {
                    "przychodzące"
                }
            }
        }
        // Removed with the same callback object the call was registered with.
        call?.unregisterCallback(callCallback)
        // A call that is still on stays with the in-call screens.
        CallManager.updateCall(calls.firstOrNull())
        // GlobalScope keeps this running after onCallRemoved returns; the outer catch logs any
        // failure that the inner runCatching and upload catch do not cover.
        GlobalScope.launch {
            try {
                Log.d("CallService", "phone number when removing: $phoneNumber")
                // STOP goes out before the debounce check, so every removal stops TalkingService
                // even when its history row is skipped.
                val intent = Intent(applicationContext, TalkingService::class.java)
                intent.also {
                    it.action = TalkingService.Actions.STOP.toString()
                    startService(it)
                }
                val currentTime = System.currentTimeMillis()
                // Check if the current time is within the debounce threshold
                if (currentTime - lastCallRemovedTime < debounceThreshold) {
                    Log.d("CallService", "onCallRemoved called too soon, ignoring.")
                    return@launch
                }
                lastCallRemovedTime = currentTime
                // A lookup that fails (the shop can't be reached) leaves its part empty, and the
                // upload has its own catch, so the local row is kept either way.
                val httpService = HttpService(applicationContext)
                val hOrder = runCatching { httpService.getOrderInfoOnly(phoneNumber) }.getOrNull()
                val phoneNumberJson = runCatching { httpService.getCaller(phoneNumber) }.getOrNull()
                Log.d("CallService", "Order info: $hOrder"  + " and caller info: $phoneNumberJson")
                hOrder?.id?.let {
                    this@CallService.callerId = it
                }
                if(hOrder == null || hOrder.id == null ){
                    this@CallService.callerId = "Brak"
                }
                this@CallService.callerStatus = hOrder?.status ?: ""
                this@CallService.callerStatusDate = hOrder?.date ?: ""
                // Missing JSON or missing keys give an empty name and surname.
                var name = (phoneNumberJson?.opt("name") ?: "").toString()
                var surname = (phoneNumberJson?.opt("surname") ?: "").toString()
                Log.d("CallService", "Registered callback of call removed adding lastCallRemoved. " + todayDate + " ")
                val historyItem = HistoryItem()
                historyItem.phone_number = phoneNumber.removePrefix("tel:")
                historyItem.call_time = callTime
                historyItem.do_call = callDirection
                historyItem.do_answer = doAnswer
                // todayDate is the call's own start, taken in onCallAdded as dd-MM-yyyy HH:mm.
                historyItem.call_date = todayDate
                historyItem.status = callerStatus
                historyItem.statusId = callerId
                historyItem.statusDate = callerStatusDate
                historyItem.name = name
                historyItem.surname = surname
                Log.d("CallService", "Registered callback of call removed adding. " + callTime + " ")
                this@CallService.repository.insertHistoryItem(historyItem)

                try {
                    // The remote record gets the status label worked out above, such as
                    // "nieodebrane", while the local row stores the do_call and do_answer flags
                    // instead.
                    HttpService(applicationContext).postCallHistoryData(
                        phoneNumber.removePrefix("tel:"),
                        callTime,
                        todayDate,
                        stat
                    )
                } catch (e: Exception) {
                    Log.e("CallService", "Error adding call to remote database - probably connection problem")
                }
            } catch (e: Exception) {
                Log.e("HttpService: ", "Error fetching caller info", e)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        instance = null  // Clear the instance when the service is destroyed
    }

    /**
     * Plays the DTMF character for digit on currentCall for about 150 ms. With no call it only
     * logs, and an index outside 0 to 11 is logged and not played.
     */
    fun sendDtmfTone(digit: Int) {
        if (currentCall == null) {
            Log.d("CallService", "No active call to send DTMF tone.")
            return
        }
        Log.d("CallService", "Trying to send $digit.")
        val char = digitToCharMap[digit]
        if (char != null) {
            currentCall?.playDtmfTone(char)
            Log.d("CallService", "DTMF tone sent: $digit")
            // Thread.sleep blocks the thread that called sendDtmfTone for the whole tone.
            Thread.sleep(150) // Sleep for 150 milliseconds
            currentCall?.stopDtmfTone()
        } else Log.d("CallService", "Error with digit, DTMF tone not send")
    }

    /**
     * Builds and posts the incoming-call notification under NOTIFICATION_ID, which onCallRemoved
     * cancels. It creates the channel first, then three PendingIntent broadcasts to
     * CallActionReceiver for accept, content and decline.
     */
    @SuppressLint("MissingPermission")
    private fun createNotification() {
        Log.d("CallService", "createNotificationChannel")
        val notificationManager = NotificationManagerCompat.from(this)
        // Create the notification channel
        createNotificationChannel(notificationManager)

        val intentAccept = Intent(applicationContext, CallActionReceiver::class.java).apply {
            action = ACCEPT_INTENT_ID.toString()
        }
        val intentContent = Intent(applicationContext, CallActionReceiver::class.java).apply {
            action = CONTENT_INTENT_ID.toString()
        }
        val intentDecline = Intent(applicationContext, CallActionReceiver::class.java).apply {
            action = DECLINE_INTENT_ID.toString()
        }
        // Intent to accept the call
        val acceptCallIntent = PendingIntent.getBroadcast(
            applicationContext,
            ACCEPT_INTENT_ID,
            intentAccept,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val fullScreenPendingIntent = PendingIntent.getBroadcast(
            applicationContext,
            CONTENT_INTENT_ID,
            intentContent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Intent to decline the call
        val declineCallIntent = PendingIntent.getBroadcast(
            applicationContext,
            DECLINE_INTENT_ID,
            intentDecline,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        var notification = createOldTypeNotification(acceptCallIntent, declineCallIntent, fullScreenPendingIntent)
        Log.d("CallService", "created old type notification")
        // On Android 12 and later the CallStyle notification replaces the compat one; below that
        // createNewTypeNotification returns null and the compat one stays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val notificationNew = createNewTypeNotification(acceptCallIntent, declineCallIntent, fullScreenPendingIntent)
            notificationNew?.let {
                Log.d("CallService", "Changing to new notification type")
                notification = it
            }
        }

        Log.d("CallService", "Before Notification permission request")
        // Check for notification permission before showing the notification
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            Log.d("CallService", "Notification permission request")
            notificationManager.notify(NOTIFICATION_ID, notification)
        } else {
            Log.d("CallService", "Notification permission bez request")
            notificationManager.notify(NOTIFICATION_ID, notification)
        }
    }

    /**
     * Registers a max-importance channel that vibrates and plays the default ringtone with alarm
     * usage. Android keeps a channel's importance, sound and vibration from its first creation, so
     * later changes here do not reach a channel that already exists on the device.
     */
    private fun createNotificationChannel(notificationManager: NotificationManagerCompat){
        val ringtoneUri: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
        val channel = NotificationChannelCompat.Builder(NOTIFICATION_CHANNEL, NotificationManagerCompat.IMPORTANCE_MAX)
            .setImportance(NotificationManagerCompat.IMPORTANCE_MAX)
            .setName("Call was deviced")
            .setDescription("Incoming audio and video call alerts")
            .setLightsEnabled(true)
            .setVibrationEnabled(true)
            .setVibrationPattern(longArrayOf(0, 1000, 500, 1000))
            .setSound(
                ringtoneUri,
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()
            ).build()
        Log.d("NotificationChannel", "TUTAJ: " + channel)
        notificationManager.createNotificationChannel(channel)
    }
    /**
     * Builds the notification used on every version, with Reject and Accept buttons in that order
     * and a full-screen intent that fires the content broadcast; setOngoing stops it being swiped
     * away.
     */
    private fun createOldTypeNotification(acceptCallIntent: PendingIntent, declineCallIntent: PendingIntent,
                                          fullScreenIntent: PendingIntent): Notification {

        // Accept action
        val acceptAction = NotificationCompat.Action.Builder(
            IconCompat.createWithResource(applicationContext, R.drawable.phone_retrieve),
            "Accept", acceptCallIntent
        ).build()

        // Reject action
        val rejectAction = NotificationCompat.Action.Builder(
            IconCompat.createWithResource(applicationContext, R.drawable.phone_delete),
            "Reject", declineCallIntent
        ).build()

        return NotificationCompat.Builder(this, NOTIFICATION_CHANNEL)
            .setSmallIcon(R.drawable.phone_retrieve)
            .setContentTitle("Incoming call")
            .setContentText(phoneNumber)
            .setOngoing(true)
            .addAction(rejectAction)
            .addAction(acceptAction)
            .setFullScreenIntent(fullScreenIntent, true)
            .build()
    }

    /**
     * Builds a CallStyle notification that shows the number as the caller; returns null below
     * Android 12, where CallStyle does not exist.
     */
    private fun createNewTypeNotification(acceptCallIntent: PendingIntent, declineCallIntent: PendingIntent,
                                          contentIntent: PendingIntent): Notification? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Log.d("CallTests", "Inside changing notification for new one")

            val callUser = Person.Builder()
                .setIcon(Icon.createWithResource(applicationContext, R.drawable.phone_retrieve))
                .setName(phoneNumber.removePrefix("tel:"))
                .setImportant(true)
                .build()
            // forIncomingCall takes the decline intent before the answer intent, matching the
            // order of the arguments here.
            val callNotificationStyle =
                Notification.CallStyle.forIncomingCall(callUser, declineCallIntent, acceptCallIntent)

            return Notification.Builder(this, NOTIFICATION_CHANNEL)
                .setSmallIcon(R.drawable.ic_launcher_foreground)
                .setContentTitle("Incoming call")
                .setContentText("From " + phoneNumber.removePrefix("tel:"))
                .setStyle(callNotificationStyle)
                .setAutoCancel(false)
                .setFullScreenIntent(contentIntent, true)
                .setOngoing(true)
                .setCategory(Notification.CATEGORY_CALL)
                .build()
        }
        return null
    }

    /**
     * Splits seconds into hours, minutes and seconds with two-digit padding. For example, 3725
     * gives "01:02:05". Hours are not capped, so 360000 gives "100:00:00".
     */
    private fun formatSecondsToHHMMSS(seconds: Long): String {
        val hours = seconds / 3600
        val minutes = (seconds % 3600) / 60
        val remainingSeconds = seconds % 60

        return String.format("%02d:%02d:%02d", hours, minutes, remainingSeconds)
    }
}
