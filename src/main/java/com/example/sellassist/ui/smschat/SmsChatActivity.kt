/*
 * Shows an SMS conversation with the number passed in the "number" intent extra, and sends new
 * texts to it. In onCreate, the per-person history flow is requested from SmsViewModel and
 * collected into SmsHistoryCollector. The toolbar menu opens a statistics dialog or starts a call.
 * Sending a text hands it to SmsManager, then a background coroutine looks up caller and order
 * details over HttpService. It saves an outgoing SmsHistoryItem to the local repository and, only
 * if that save succeeds, posts the message to the remote portal. initializeDialog must run before
 * showCustomAlertDialog, because the dialog reuses the views that initializeDialog inflates and
 * binds.
 */
package com.example.sellassist.ui.smschat

import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.telephony.SmsManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.sellassist.DialerApplication
import com.example.sellassist.HttpService
import com.example.sellassist.R
import com.example.sellassist.databinding.ActivitySmsHistoryBinding
import com.example.sellassist.database.SmsHistoryItem
import com.example.sellassist.database.SmsHistoryRepository
import com.example.sellassist.talk.TalkData
import com.example.sellassist.talk.TalkViewModel
import com.example.sellassist.ui.history.HistoryItemModelFactory
import com.example.sellassist.ui.history.HomeViewModel
import com.example.sellassist.ui.sms.SmsItemModelFactory
import com.example.sellassist.ui.sms.SmsViewModel
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Calendar

class SmsChatActivity : AppCompatActivity() {

    /**
     * Inflated in onCreate and set as the content view, so every binding.* lookup and findViewById
     * below depends on that order.
     */
    private lateinit var binding: ActivitySmsHistoryBinding

    // Toolbar
    private lateinit var toolbar: Toolbar
    /**
     * The id, date, status and info views are looked up inside the included chat toolbar layout,
     * not the activity root, because the dialog layout reuses the same ids.
     */
    lateinit var toolbar_title: TextView
    lateinit var toolbar_id: TextView
    lateinit var toolbar_date: TextView
    lateinit var toolbar_status: TextView
    lateinit var toolbar_info: LinearLayout

    // SmsViewModel
    private val smsViewModel: SmsViewModel by viewModels {
        // Built through a factory so the view model gets the application's smsHistoryRepository.
        // The cast fails if the application class is not DialerApplication.
        SmsItemModelFactory((applicationContext as DialerApplication).smsHistoryRepository)
    }
    private lateinit var smsPerPersonHistory: Flow<List<SmsHistoryItem>>

    // Main screen comoponents
    private lateinit var sms: EditText
    private lateinit var sendSmsBtn: ImageView
    private lateinit var cross: ImageView
    /**
     * The same smsHistoryRepository instance the view model uses; sendSMS inserts outgoing
     * messages through it from a background coroutine.
     */
    lateinit var repository: SmsHistoryRepository
    lateinit var recyclerView: RecyclerView
    lateinit var phone_number: String
    lateinit var talkViewModel: TalkViewModel

    // Popupdialog
    private lateinit var dialogView: View
    /**
     * Views of the statistics dialog, bound once by initializeDialog from a single inflated
     * dialogView and kept for the activity's lifetime.
     */
    lateinit var no_connection: TextView
    lateinit var order_title: TextView
    lateinit var other_info: LinearLayout
    lateinit var order_id: TextView
    lateinit var order_date: TextView
    lateinit var order_status: TextView
    lateinit var ship_status: TextView
    lateinit var con_tasks_container: LinearLayout
    lateinit var exe: TextView
    lateinit var exe1: LinearLayout
    lateinit var exe2: LinearLayout
    lateinit var title_exe1: TextView
    lateinit var title_exe2: TextView
    lateinit var disc: LinearLayout
    lateinit var disc_title: TextView
    private lateinit var d_info: LinearLayout
    lateinit var d_date: TextView
    lateinit var d_status: TextView
    lateinit var ref_title: LinearLayout
    lateinit var ref_info: LinearLayout
    lateinit var ref_id: TextView
    lateinit var ref_date: TextView
    lateinit var ref_status: TextView
    lateinit var c_title: LinearLayout
    lateinit var c_id: TextView
    lateinit var c_date: TextView
    lateinit var c_status: TextView
    /**
     * Null until showCustomAlertDialog first runs; each call replaces it with a newly built dialog
     * around the same dialogView.
     */
    private var dialog : AlertDialog? = null

    private lateinit var order_line: LinearLayout
    /**
     * Needs four repositories from the application; sendSMS passes it to HttpService when posting
     * the sent message remotely.
     */
    private val historyViewModel: HomeViewModel by viewModels() {
        HistoryItemModelFactory(
            (application as DialerApplication).repository,
            (application as DialerApplication).smsRepository,
            (application as DialerApplication).personRepository,
            (application as DialerApplication).contactRepository
        )
    }

    @RequiresApi(Build.VERSION_CODES.R)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // initializeHttpService is called before getDataNoData so the view model has its service
        // ready when it is asked for data for this number.
        talkViewModel = ViewModelProvider(this).get(TalkViewModel::class.java)
        talkViewModel.initializeHttpService(this)

        // Initialize the binding
        binding = ActivitySmsHistoryBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Initialize repository
        repository = (applicationContext as DialerApplication).smsHistoryRepository

        // A missing extra becomes an empty string. The screen still opens, but makeCall then
        // reports an error instead of dialling.
        phone_number = intent.getStringExtra("number") ?: ""
        talkViewModel.getDataNoData(phone_number)
        binding.toolbar.title = phone_number

        // Initialize topbar title
        toolbar_title = findViewById(R.id.toolbar_title)
        val back = findViewById<ImageView>(R.id.back)

        // Initialize data viewer
        toolbar = binding.toolbar
        val overflowIcon = ResourcesCompat.getDrawable(resources, R.drawable.three_dots, null)
        toolbar.overflowIcon = overflowIcon

        // chatToolbarView scopes the lookups so order_id and related ids resolve to the toolbar
        // copies rather than the dialog's views.
        var chatToolbarView = findViewById<View>(R.id.chat_toolbar_include)
        toolbar_id = chatToolbarView.findViewById(R.id.order_id)
        toolbar_date = chatToolbarView.findViewById(R.id.order_date)
        toolbar_status = chatToolbarView.findViewById(R.id.order_status)
        toolbar_info = chatToolbarView.findViewById(R.id.order_info)

        back.setOnClickListener {
            Log.d("SmsChatActivity", "onBackClick")
            onBackPressed()
        }

        // The history query is requested for this number before collection starts, so smsHistory
        // emits the conversation for the right person.
        smsViewModel.getSmsPerPersonHistory(phone_number)
        // launchWhenStarted suspends collection while the activity is below STARTED and resumes it
        // when the activity starts again.
        lifecycleScope.launchWhenStarted {
            smsViewModel.smsHistory.collect(SmsHistoryCollector(this@SmsChatActivity))
        }

        sms = binding.sms
        sendSmsBtn = binding.sendSmsBtn

        toolbar = binding.toolbar
        initializeDialog()

        recyclerView = binding.recyclerView
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.setHasFixedSize(true)

        // Send SMS message
        sendSmsBtn.setOnClickListener{
            // Empty input is rejected with a snackbar, and nothing is sent or stored.
            if (sms.length() > 0) {
                Log.d("SmsChatActivity","Send Sms: " + sms.text)
                sendSMS(phone_number, sms.text.toString())
            } else {
                Snackbar.make(findViewById(android.R.id.content), "Nie można wysłać pustej wiadomości", Snackbar.LENGTH_SHORT).show()
            }
        }

        // Returning true marks an item as handled. Unknown ids return false so other menu handling
        // can run; action_blacklist only logs.
        toolbar.setOnMenuItemClickListener { menuItem ->
            when (menuItem.itemId) {
                R.id.action_settings -> {
                    showCustomAlertDialog()
                    Log.d("SmsChatActivity","Settings")
                    true
                }
                R.id.action_blacklist -> {
                    Log.d("SmsChatActivity","action_blacklist")
                    true
                }
                R.id.action_call -> {
                    makeCall(phone_number)
                    true
                }
                else -> false
            }
        }

        val decorView = window.decorView
        // Keyboard detection: the part of the window hidden below the visible frame is taken as
        // the keypad height. This runs on every global layout pass.
        decorView.viewTreeObserver.addOnGlobalLayoutListener {
            val r = Rect()
            decorView.getWindowVisibleDisplayFrame(r)
            val screenHeight = decorView.height
            val keypadHeight = screenHeight - r.bottom

            // More than 15% of the screen height counts as an open keyboard. For example, with a
            // 2400 px decor and r.bottom = 1500, the keypad height is 900 > 360, so the list
            // scrolls to its last item.
            if (keypadHeight > screenHeight * 0.15) {

                recyclerView.scrollToPosition((recyclerView.adapter?.itemCount ?: 0) - 1)
            }
        }

        // Observe part
        createViewModelObservers()
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    // Handling splitting sms
    fun splitMessageSmart(message: String): List<String> {
        // The character class accepts the two listed ranges plus the listed extra code points. If
        // every character matches, the limits are 160 for a single text and 153 per part. Any
        // other character lowers them to 70 and 67.
        val gsm7Regex = Regex("^[\\u0000-\\u007F\\u00A0-\\u00FF\u20AC\u00A3\u00A5\u00A4\u00A1\u00BF\u00C6\u00D8\u00F8\u00C5\u00E5\u00C4\u00D6\u00D1\u00DC\u00DF\u00E4\u00F6\u00F1\u00FC\u00E0\u00E9\u00F9\u00EC\u00F2\u00E7]*$")
        val singleMessageLimit: Int
        val concatenatedMessageLimit: Int

        if (gsm7Regex.matches(message)) {
            singleMessageLimit = 160
            concatenatedMessageLimit = 153
        } else {
            singleMessageLimit = 70
            concatenatedMessageLimit = 67
        }

        // Lengths count UTF-16 chars, so a message within the single limit comes back whole as one
        // part.
        if (message.length <= singleMessageLimit) {
            return listOf(message)
        }

        // Splitting happens only on single spaces, so runs of spaces produce empty words. The trim
        // calls below remove the stray spaces these leave at part edges.
        val words = message.split(" ")
        val parts = mutableListOf<String>()
        var currentPart = StringBuilder()

        for (word in words) {
            // The first word in a part needs no separator, and later words cost one extra char.
            // For example, 34 four-letter words (169 chars) give a first part of 30 words (5·30−1
            // = 149, since 31 words would be 154 > 153) and a second part of 4 words (19 chars).
            val additionalLength = if (currentPart.isEmpty()) word.length else word.length + 1

            // The current part is flushed before it would overflow. The isNotEmpty guard stops an
            // empty part from being emitted.
            if (currentPart.length + additionalLength > concatenatedMessageLimit && currentPart.isNotEmpty()) {
                parts.add(currentPart.toString().trim())
                currentPart = StringBuilder()
            }

            // A word too long for any part is cut into limit-sized chunks, and each chunk becomes
            // its own part. The next word then starts a fresh part.
            if (additionalLength > concatenatedMessageLimit) {
                val chunkedWords = word.chunked(concatenatedMessageLimit)
                for (chunk in chunkedWords) {
                    if (currentPart.isNotEmpty()) {
                        parts.add(currentPart.toString().trim())
                        currentPart = StringBuilder()
                    }
                    currentPart.append(chunk)
                    parts.add(currentPart.toString().trim())
                    currentPart = StringBuilder()
                }
                continue
            }

            if (currentPart.isNotEmpty()) {
                currentPart.append(" ")
            }
            currentPart.append(word)
        }
        if (currentPart.isNotEmpty()) {
            parts.add(currentPart.toString().trim())
        }
        return parts
    }

    // Handling sending the message
    private fun sendSMS(destinationAddress: String, text: String){
        Log.d("SmsChatActivity", "sendSMS")
        // Without SEND_SMS, the permission is requested with request code 10, nothing is sent, and
        // the text stays in the box. The user has to tap send again after granting it.
        if (ContextCompat.checkSelfPermission(
                this,
                android.Manifest.permission.SEND_SMS
            ) != PackageManager.PERMISSION_GRANTED) {

            // If you do not have permission, request it; nothing is sent and the text stays
            ActivityCompat.requestPermissions(
                this,
                arrayOf(android.Manifest.permission.SEND_SMS),
                10
            )
            return
        }

        val smsManager = SmsManager.getDefault()

        val sentIntent = PendingIntent.getBroadcast(
            this, 0, Intent("SMS_SENT"), PendingIntent.FLAG_IMMUTABLE
        )

        val deliveredIntent = PendingIntent.getBroadcast(
            this, 0, Intent("SMS_DELIVERED"), PendingIntent.FLAG_IMMUTABLE
        )

        // divideMessage splits the text into the segments the platform uses, so long texts are
        // sent as one multipart message.
        val segments = smsManager.divideMessage(text)

        smsManager.sendMultipartTextMessage(
            phone_number,
            null,
            segments,
            null,
            null
        )

        Log.d("SmsChatActivity", "segments: " + segments)

        // The input is cleared and the list scrolled right after handing the text to SmsManager,
        // before anything is stored locally or remotely.
        sms.text.clear()
        recyclerView.scrollToPosition((recyclerView.adapter?.itemCount ?: 0) - 1)

        var number = phone_number
        var dateFormatted = ""
        var timeFormatted = ""
        var fname = ""
        var sname = ""
        var stat = ""
        var statId = ""
        var statDate = ""
        var new_sms: SmsHistoryItem? = null

        // The network lookups, database insert and upload run on the IO dispatcher. The send has
        // already happened, so the later steps only affect the stored history.
        GlobalScope.launch(Dispatchers.IO) {
            var caller: JSONObject? = null
            var orderInfo: TalkData.OrderDetails? = null

            try {
                // Both lookups use the number with a leading "+48" removed. If getCaller throws,
                // getOrderInfoOnly is skipped and all name and status fields stay empty strings.
                caller = HttpService(this@SmsChatActivity).getCaller(number.removePrefix("+48"))
                orderInfo = HttpService(this@SmsChatActivity).getOrderInfoOnly(number.removePrefix("+48"))

                Log.d("SmsChatActivity", "Sms from " + caller)
                Log.d("SmsChatActivity", "Smser order info " + orderInfo)
                fname = caller?.get("name")?.toString() ?: ""
                sname = caller?.get("surname")?.toString() ?: ""
                stat = orderInfo?.status ?: ""
                statId = orderInfo?.id ?: ""
                statDate = orderInfo?.date ?: ""
            } catch (e: Exception) {
                Log.d("SmsChatActivity", "Error while getting info from sellassist db")
            }

            Log.d("SmsChatActivity", "Adding to database")

            // Both branches produce the same patterns: date as yyyy-MM-dd and 24-hour time as
            // HH:mm:ss. java.time is used from API 26, and Calendar with SimpleDateFormat below
            // that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val currentDateTime = LocalDateTime.now()
                val dateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")
                val timeFormatter = DateTimeFormatter.ofPattern("HH:mm:ss")

                dateFormatted = currentDateTime.format(dateFormatter)
                timeFormatted = currentDateTime.format(timeFormatter)
            } else {
                val currentDate = Calendar.getInstance()
                val dateFormatter = SimpleDateFormat("yyyy-MM-dd")
                val timeFormatter = SimpleDateFormat("HH:mm:ss")

                dateFormatted = dateFormatter.format(currentDate.time)
                timeFormatted = timeFormatter.format(currentDate.time)
            }

            // The record is stored with the "+48"-stripped number and type "outgoing", so it
            // matches the form used for the lookups and the upload.
            try {
                new_sms = SmsHistoryItem().apply {
                    content = text
                    phone_number = number.removePrefix("+48")
                    sms_date = dateFormatted
                    sms_time = timeFormatted
                    type = "outgoing"
                    name = fname
                    surname = sname
                    status = stat
                    statusId = statId
                    statusDate = statDate
                }

                repository.insertSmsHistoryItem(new_sms!!)
            } catch (e: Exception) {
                // A failed local insert shows a snackbar on the UI thread and ends the coroutine.
                // The remote post runs only after the local save succeeds.
                runOnUiThread {
                    Snackbar.make(findViewById(android.R.id.content), "Błąd w lokalnej bazie, wyślij ponownie.", Snackbar.LENGTH_SHORT).show()
                }
                return@launch
            }

            try {
                // dateTime joins the date and time with one space. The callback's success flag
                // picks the snackbar text, shown via runOnUiThread because the callback may arrive
                // off the main thread.
                val service = HttpService(this@SmsChatActivity, null, historyViewModel)
                service.postSmsHistoryData(
                    numberClient = number.removePrefix("+48"),
                    message = text,
                    dateTime = "${dateFormatted} ${timeFormatted}",
                    type = "outgoing",
                    callback = { success, _ ->
                        runOnUiThread {
                            // Both outcomes mean the SMS itself was sent; success only reports
                            // whether the portal stored it.
                            if (success) {
                                Snackbar.make(findViewById(android.R.id.content), "Wiadomość wysłana", Snackbar.LENGTH_SHORT).show()
                            } else {
                                Snackbar.make(findViewById(android.R.id.content), "Błąd, sms wysłany. Ale nie zapisany w portalu. Sprawdź połączenie z bazą danych. ", Snackbar.LENGTH_SHORT).show()
                            }
                        }
                    }
                )
            } catch (e: Exception) {
                Log.e("SmsChatActivity", "Error while sending message data to remote database")
            }
        }
    }

    // Handling making a call 
    private fun makeCall(phoneNumber: String) {
        // An empty number, for example from a missing intent extra, shows a generic error instead
        // of starting a call.
        if (phoneNumber.length == 0) {
            Snackbar.make(findViewById(android.R.id.content), "Wystąpił nieoczekiwany błąd", Snackbar.LENGTH_SHORT).show()
        } else {
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                // ACTION_CALL dials straight away, which is why CALL_PHONE is checked first.
                // Without it, permission is requested with code 1 and no call is placed until the
                // user tries again.
                val callIntent = Intent(Intent.ACTION_CALL, Uri.parse("tel:$phoneNumber"))
                startActivity(callIntent)
            } else {
                ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.CALL_PHONE), 1)
            }
        }
    }

    // Handling initializing the dialog data
    private fun initializeDialog() {
        val inflater = LayoutInflater.from(this)
        // Inflated once with no parent and kept in dialogView, so every later showing of the
        // dialog reuses these same views and their current text.
        dialogView = inflater.inflate(R.layout.statistics_dialog, null)

        var statTable: ConstraintLayout = dialogView.findViewById(R.id.stat_table)
        statTable.setBackgroundResource(R.drawable.rounded_dialog)
        dialogView.setBackgroundResource(R.drawable.rounded_dialog)

        no_connection = dialogView.findViewById(R.id.no_connection)

        // Order details
        order_title = dialogView.findViewById(R.id.order_title)
        other_info = dialogView.findViewById(R.id.other_info)

        order_id = dialogView.findViewById(R.id.order_id)
        order_date = dialogView.findViewById(R.id.order_date)
        order_status = dialogView.findViewById(R.id.order_status)
        ship_status = dialogView.findViewById(R.id.ship_status)

        // Conected tasks
        con_tasks_container = dialogView.findViewById(R.id.con_tasks_container)
        exe = dialogView.findViewById(R.id.exe)
        exe1 = dialogView.findViewById(R.id.exe1)
        exe2 = dialogView.findViewById(R.id.exe2)
        title_exe1 = dialogView.findViewById(R.id.title_exe1)
        title_exe2 = dialogView.findViewById(R.id.title_exe2)

        // Disputes
        disc = dialogView.findViewById(R.id.disc)
        disc_title = dialogView.findViewById(R.id.disc_title)
        d_info = dialogView.findViewById(R.id.d_info)
        d_date = dialogView.findViewById(R.id.d_date)
        d_status = dialogView.findViewById(R.id.d_status)

        // Refunds
        ref_title = dialogView.findViewById(R.id.r_title)
        ref_info = dialogView.findViewById(R.id.r_info)
        ref_id = dialogView.findViewById(R.id.r_id)
        ref_date = dialogView.findViewById(R.id.r_date)
        ref_status = dialogView.findViewById(R.id.r_status)

        // Complaints
        c_title = dialogView.findViewById(R.id.c_title)
        c_id = dialogView.findViewById(R.id.c_id)
        c_date = dialogView.findViewById(R.id.c_date)
        c_status = dialogView.findViewById(R.id.c_status)
    }

    // Handling showing the statistics dialog
    private fun showCustomAlertDialog() {
        Log.d("SmsChatActivity","Show")
        // setCancelable(true) lets the back button close the dialog, and setCanceledOnTouchOutside
        // below also closes it on taps outside.
        val builder =  AlertDialog.Builder(this)
            .setCancelable(true)

        // A View can have only one parent. The dialogView is detached from the previous dialog's
        // window first, otherwise setView on a later showing would fail.
        val parent = dialogView.parent as ViewGroup?
        parent?.removeView(dialogView)

        builder.setView(dialogView)

        val displayMetrics = resources.displayMetrics
        val screenWidth = displayMetrics.widthPixels
        val screenHeight = displayMetrics.heightPixels

        // Size caps are taken from the display. For example, a 1080×2400 px screen gives maxWidth
        // 972 and maxHeight 1920.
        val maxWidth = (screenWidth * 0.9).toInt()
        val maxHeight = (screenHeight * 0.80).toInt()

        dialog = builder.create()
        dialog?.setCanceledOnTouchOutside(true)

        dialog?.show()
        // Background blur is applied only on API 31 and above; older versions just get the rounded
        // background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) dialog?.window?.setBackgroundBlurRadius(50)
        dialog?.window?.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.rounded_dialog))

        // The width is fixed at 90% of the screen and the height wraps its content. Layout values
        // only take effect after show(), so this comes after it.
        dialog?.window?.setLayout(maxWidth, ViewGroup.LayoutParams.WRAP_CONTENT)

        // Cap the dialog height once its content has been laid out
        dialog?.window?.decorView?.viewTreeObserver?.addOnGlobalLayoutListener {
            // Once content is laid out, a dialog taller than maxHeight is clamped to it, while
            // shorter ones keep their wrapped height. The listener stays attached, so this check
            // repeats on each layout pass.
            val currentHeight = dialog?.window?.decorView?.height ?: 0
            if (currentHeight > maxHeight) {
                dialog?.window?.setLayout(maxWidth, maxHeight)
            }
        }

    }

    // Handling hiding the statistics dialog
    private fun hideDialog() {
        Log.d("SmsChatActivity", "hideDialog")

        // Does nothing when no dialog has been created yet or it is already closed.
        dialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

    // Observers
    private fun createViewModelObservers() {
        lifecycleScope.launch {
            // repeatOnLifecycle starts observeViewModelState each time the activity reaches
            // STARTED and cancels it when the activity stops, so observation never runs in the
            // background.
            lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                talkViewModel.observeViewModelState(this@SmsChatActivity)
            }
        }
    }
}
