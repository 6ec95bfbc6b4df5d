/*
 * Lets the user write one SMS text and send it to one or more receivers, and suggests contacts by
 * searching stored SMS history as a number is typed. Receivers typed into the input field become
 * chips, and their strings are kept in receiverList. The send button validates that list and calls
 * sendSMS once per receiver. sendSMS sends the message, looks up name and order details over
 * HttpService, stores an outgoing history row and posts it to the remote service. Search results
 * fill addSmsData, which the RecyclerView adapter reads, and that list is only changed on the UI
 * thread.
 */
package com.example.sellassist.ui.addsms

import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.telephony.SmsManager
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.example.sellassist.DialerApplication
import com.example.sellassist.HttpService
import com.example.sellassist.MainActivity
import com.example.sellassist.R
import com.example.sellassist.database.SmsHistoryItem
import com.example.sellassist.database.SmsHistoryRepository
import com.example.sellassist.databinding.ActivitySmsAddBinding
import com.example.sellassist.ui.history.HistoryItemModelFactory
import com.example.sellassist.ui.history.HomeViewModel
import com.example.sellassist.ui.smschat.SmsChatActivity
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.snackbar.Snackbar

import java.text.SimpleDateFormat
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Calendar

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class AddSmsActivity : AppCompatActivity() {

    /**
     * Backing list given to AddSmsAdapter; performSearch clears and refills this same instance and
     * then notifies the adapter, so it must never be reassigned.
     */
    private var addSmsData: ArrayList<AddSmsData> = ArrayList()
    private lateinit var binding : ActivitySmsAddBinding
    /**
     * Trimmed receiver strings in the order their chips were added, without duplicates; index 0
     * decides which chat opens after sending.
     */
    private var receiverList = ArrayList<String>()
    private lateinit var recyclerView: RecyclerView
    private lateinit var smsContent: EditText
    private lateinit var addUserBtn: ImageView
    private lateinit var editText: EditText
    private lateinit var chipGroup: ChipGroup
    private lateinit var sendSmsBtn: ImageView
    /**
     * Pending search task, kept so that the next keystroke can cancel it before it runs.
     */
    private var runnable: Runnable? = null
    private val debounceDelay: Long = 200
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Set in onCreate before any listener can fire; read from IO coroutines in performSearch and
     * sendSMS.
     */
    lateinit var repository: SmsHistoryRepository
    /**
     * Built on first use from four repositories of the application; here it is only handed to
     * HttpService when posting sent messages.
     */
    private val historyViewModel: HomeViewModel by viewModels {
        HistoryItemModelFactory((application as DialerApplication).repository, (application as DialerApplication).smsRepository, (application as DialerApplication).personRepository, (application as DialerApplication).contactRepository)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast requires the application class to be DialerApplication.
        repository = (applicationContext as DialerApplication).smsHistoryRepository

        binding = ActivitySmsAddBinding.inflate(layoutInflater)
        setContentView(binding.root)

        smsContent = binding.sms
        addUserBtn = binding.addUserBtn
        editText = binding.editText
        chipGroup = binding.chipGroup
        sendSmsBtn = binding.sendSmsBtn

        smsContent.isFocusableInTouchMode = true
        smsContent.isCursorVisible = true

        smsContent.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                smsContent.isCursorVisible = true
            }
        }

        smsContent.setOnClickListener {
            smsContent.isCursorVisible = true
        }

        // Returning true marks every editor action as handled, so the keyboard's default action is
        // skipped and the field asks for focus again.
        smsContent.setOnEditorActionListener { _, _, _ ->
            smsContent.isCursorVisible = true
            smsContent.isFocusableInTouchMode = true
            smsContent.requestFocus()
            true
        }

        sendSmsBtn.setOnClickListener {
            // The root content view is the anchor for all three validation snackbars.
            val view = findViewById<View>(android.R.id.content)

            // Checks run in order (empty text, no receivers, bad format), and the first one that
            // fails shows its message and stops the send.
            if (smsContent.text.isEmpty()) {
                Snackbar.make(view, "Nie można wysłać pustej wiadomości.", Snackbar.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            if (receiverList.isEmpty()) {
                Snackbar.make(view, "Nie dodano żadnego odbiorcy do wiadomości.", Snackbar.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // every receiver has to be a nine-digit number
            val conditions = receiverList.all { ele ->
                ele.length == 9 && ele.all { char -> char.isDigit() }
            }

            // Example: a chip "123 456 789" keeps its inner spaces after trim, has 11 characters
            // and fails here.
            if(!conditions) {
                Snackbar.make(view, "Wiadomość zawiera niepoprawnych odbiorców", Snackbar.LENGTH_SHORT).show()
                return@setOnClickListener
            }


            // Each receiver gets its own send, history row and remote post, all with the same
            // text.
            for(ele in receiverList){
                Log.d("AddSmsActivity", "To $ele - $smsContent")

                sendSMS(ele, smsContent.text.toString())
            }
            // Without SEND_SMS nothing went out (sendSMS has asked for it), so the screen stays for
            // another try.
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
                return@setOnClickListener
            }

            // Only the first receiver's chat is opened, even when several were sent to.
            val intent = Intent(this, SmsChatActivity::class.java)
            intent.putExtra("number", receiverList[0])

            // MainActivity is started with CLEAR_TOP and asked to show the SMS history, and the
            // chat is started above it, so leaving the chat returns to the history list.
            val backIntent = Intent(this, MainActivity::class.java)
            backIntent.putExtra("openFragment", "SmsHistoryFragment")
            backIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(backIntent)

            backIntent.setFlags(0)
            startActivity(intent)
        }

        recyclerView = binding.recyclerView
        recyclerView.layoutManager = LinearLayoutManager(this)

        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = AddSmsAdapter(addSmsData)

        addUserBtn.setOnClickListener {
            addChipFromInput(editText, chipGroup)
        }

        // Either the keyboard's Done action or an Enter key-down adds a chip; returning false for
        // anything else leaves it to default handling.
        editText.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE ||
                (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)) {
                addChipFromInput(editText, chipGroup)
                true
            } else {
                false
            }
        }

        // debounce input before searching
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Cancels the search queued by the previous change, so only the last edit in a burst
            // is searched.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                runnable?.let {
                    handler.removeCallbacks(it)
                }
            }

            // The runnable reads s only when it runs, and the Editable is live, so the search uses
            // the text as it is 200 ms after the last change.
            override fun afterTextChanged(s: Editable?) {
                runnable = Runnable {
                    performSearch(s.toString())
                }

                handler.postDelayed(runnable!!, debounceDelay)
            }
        })

        // Setting the toolbar as action bar is what makes onCreateOptionsMenu's menu appear in it.
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)



    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.new_sms_menu, menu)

        val item = menu!!.findItem(R.id.action_cancel)

        // The cancel item is drawn with a custom view that shows the item's title; the listener
        // below sends taps on that view to onOptionsItemSelected.
        val customView = layoutInflater.inflate(R.layout.custom_menu_item, null) as LinearLayout
        item.actionView = customView

        val textView = customView.findViewById<TextView>(R.id.menu_item_text)
        textView.text = item.title

        customView.setOnClickListener {
            onOptionsItemSelected(item)
        }

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Closes the screen without sending; chips and text are discarded.
            R.id.action_cancel -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }


    /**
     * Takes a single snapshot of the flow with first() instead of collecting it, filters off the
     * main thread, then swaps the list contents on the UI thread. An empty text matches every
     * entry, so clearing the field lists everyone. Example: "600" matches "600123456" but not
     * "512600000".
     */
    private fun performSearch(text: String) {
        GlobalScope.launch(Dispatchers.IO) {
            // The same match as the SMS history's search: a case-insensitive prefix on the number.
            val found = repository.latestSmsPerPerson.first().filter { it.phone_number.startsWith(text, ignoreCase = true) }
            runOnUiThread {
                addSmsData.clear()
                // Null fields become empty strings because AddSmsData is given non-null values.
                found.mapTo(addSmsData) { AddSmsData(it.name ?: "", it.surname ?: "", it.phone_number, it.statusId ?: "", it.statusDate ?: "", it.status ?: "") }
                recyclerView.adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Empty input is ignored and the field is not cleared. A duplicate adds no chip, but the field
     * is still cleared. The close icon removes both the chip and the captured string.
     */
    private fun addChipFromInput(editText: EditText, chipGroup: ChipGroup) {
        val receiver = editText.text.toString().trim()
        if (receiver.isNotEmpty()) {
            if (!receiverList.contains(receiver)) {
                val chip = Chip(this)
                chip.text = receiver
                chip.isCloseIconVisible = true
                chip.setOnCloseIconClickListener {
                    chipGroup.removeView(chip)
                    receiverList.remove(receiver)
                    Log.d("AddSmsActivity", "current list: $receiverList")
                }
                chipGroup.addView(chip)
                receiverList.add(receiver)
            }
            editText.text.clear()
            Log.d("AddSmsActivity", "current list: $receiverList")
        }
    }

    private fun sendSMS(destinationAddress: String, text: String) {
        Log.d("SmsChatActivity", "sendSMS")
        val sentIntent: PendingIntent
        val deliveryIntent: PendingIntent

        // Without permission the method only asks for it with request code 10 and returns, so no
        // message is sent and no history row or remote post is made.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.SEND_SMS)
            != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(android.Manifest.permission.SEND_SMS),
                10)
            return
        }

        val smsManager: SmsManager = SmsManager.getDefault()
        sentIntent = PendingIntent.getBroadcast(this, 0, Intent(
            "SMS_SENT"), PendingIntent.FLAG_IMMUTABLE)
        deliveryIntent = PendingIntent.getBroadcast(this, 0, Intent(
            "SMS_DELIVERED"), PendingIntent.FLAG_IMMUTABLE)
        // divideMessage splits long text into parts that fit a single SMS, and they are sent as
        // one multipart message. Passing null intents means no sent or delivery callbacks arrive.
        // Example: "+48600123456" is sent to "600123456", and numbers without that prefix are
        // unchanged.
        val messages = smsManager.divideMessage(text)
        smsManager.sendMultipartTextMessage(destinationAddress.removePrefix("+48"), null, messages, null, null)
        Log.d("SmsChatActivity", "segments: $messages")

        // These locals are written by the coroutine below and stay empty when the lookup fails.
        var dateFormatted : String = ""
        var timeFormatted : String = ""
        var fname : String = ""
        var sname : String = ""
        var stat : String = ""
        var statId : String = ""
        var statDate : String = ""

        // Scrolls the search list to its last row.
        var itemCount = recyclerView.adapter?.itemCount ?: 0
        itemCount--
        recyclerView.scrollToPosition(itemCount)


        // The lookups are in their own try block, so a failed call only leaves the name and status
        // fields blank while the history row is still stored and posted.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val nameObj = HttpService(this@AddSmsActivity).getCaller(destinationAddress.removePrefix("+48"))
                val orderInfoObj = HttpService(this@AddSmsActivity).getOrderInfoOnly(destinationAddress.removePrefix("+48"))
                Log.d("SmsChatActivity","Sms from $nameObj")
                Log.d("SmsChatActivity","Smser order info $orderInfoObj")
                fname = (nameObj?.get("name") ?: "").toString()
                sname = (nameObj?.get("surname") ?: "").toString()
                stat = orderInfoObj?.status ?: ""
                statId = orderInfoObj?.id ?: ""
                statDate = orderInfoObj?.date ?: ""
            } catch (e: Exception) {
                Log.d("SmsChatActivity","Error while getting info from sellassist db")
            }



            Log.d("SmsChatActivity", "Adding to database")
            // API 26 and later use java.time, and older versions use Calendar with
            // SimpleDateFormat; both give yyyy-MM-dd and HH:mm:ss in the device's default zone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val currentDateTime = LocalDateTime.now()
                dateFormatted = currentDateTime.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))
                timeFormatted = currentDateTime.format(DateTimeFormatter.ofPattern("HH:mm:ss"))
            } else {
                val currentDate = Calendar.getInstance()
                val dateFormat = SimpleDateFormat("yyyy-MM-dd")
                val timeFormat = SimpleDateFormat("HH:mm:ss")

                dateFormatted = dateFormat.format(currentDate.time)
                timeFormatted = timeFormat.format(currentDate.time)
            }

            val smsItem = SmsHistoryItem()
            smsItem.content = text
            smsItem.phone_number = destinationAddress.removePrefix("+48")
            smsItem.sms_date = dateFormatted
            smsItem.sms_time = timeFormatted
            smsItem.type = "outgoing"
            smsItem.name = fname
            smsItem.surname = sname
            smsItem.status = stat
            smsItem.statusId = statId
            smsItem.statusDate = statDate
            // The local row is inserted before the remote post, so history keeps the message even
            // when the post fails.
            repository.insertSmsHistoryItem(smsItem)
            try {
                // The remote timestamp joins the date and time with a space, for example
                // "yyyy-MM-dd HH:mm:ss".
                HttpService(this@AddSmsActivity, smsContact = null, historyViewModel).postSmsHistoryData(
                    destinationAddress.removePrefix("+48"),
                    text,
                    "$dateFormatted $timeFormatted",
                    "outgoing"
                ) { jsonObject, errorMessage ->

                    if (jsonObject != null) {
                        Log.d("SmsChatActivity", "Received JSON response: $jsonObject")

                    } else {
                        Log.d("SmsChatActivity", "Error out of service: $errorMessage")
                        // This code may run on an IO thread, so the toast is posted to the UI
                        // thread.
                        runOnUiThread {
                            Toast.makeText(applicationContext, errorMessage, Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e("SmsChatActivity", "Error while sending message data to remote database")
            }
        }
    }

    override fun onDestroy() {
        // Empties the list that the adapter reads as the screen is destroyed.
        addSmsData.clear()
        super.onDestroy()
    }
}
