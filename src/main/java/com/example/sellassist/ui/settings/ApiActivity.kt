/*
 * Settings screen where the user enters an API key, an address and a phone number, checks them
 * with a remote service through HttpService and stores them locally through HomeViewModel. Any
 * stored record arrives from the personInfo LiveData, which fills the three fields and sets
 * apiKeyExists. That flag decides whether each single-field dialog adds a new record or updates
 * one field of the existing record. The save button runs a nested chain: all three fields must be
 * non-empty, then checkAddress, then an FCM token fetch, then sendPhoneId, then addPerson. Each
 * step starts only inside the previous step's success callback, so a failure stops the chain with
 * a Snackbar or a log line.
 */
package com.example.sellassist.ui.settings

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.telephony.TelephonyManager
import android.text.InputType
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import com.example.sellassist.DialerApplication
import com.example.sellassist.HttpService
import com.example.sellassist.R
import com.example.sellassist.databinding.ActivityApiBinding
import com.example.sellassist.databinding.InputTextBinding
import com.example.sellassist.ui.history.HistoryItemModelFactory
import com.example.sellassist.ui.history.HomeViewModel
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.messaging.FirebaseMessaging

class ApiActivity : AppCompatActivity() {

    private lateinit var binding: ActivityApiBinding

    private lateinit var apiBrick: ConstraintLayout
    private lateinit var addressBrick: ConstraintLayout
    private lateinit var phoneBrick: ConstraintLayout

    private lateinit var addressMain: InputTextBinding

    private lateinit var saveBtn: Button

    lateinit var apiKey: TextView
    /**
     * False until personInfo delivers a non-empty list, then true; it turns true for any stored
     * row, even one whose api_key is empty. The tile listeners pass its negation to showDialog as
     * the add flag.
     */
    var apiKeyExists: Boolean = false
    lateinit var address: TextView
    lateinit var phoneNumber: TextView

    /**
     * Built lazily on first access, which is the observe call in onCreate, by a factory given four
     * repositories from the application object. The cast throws ClassCastException if the
     * application is not a DialerApplication.
     */
    val historyViewModel: HomeViewModel by viewModels {
        HistoryItemModelFactory((application as DialerApplication).repository,
            (application as DialerApplication).smsRepository,
            (application as DialerApplication).personRepository,
            (application as DialerApplication).contactRepository)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityApiBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)

        apiBrick = binding.apiBrick
        addressBrick = binding.addressBrick
        phoneBrick = binding.phoneBrick

        addressMain = binding.addressMain

        saveBtn = binding.btnAdd

        apiKey = binding.apiKey
        address = addressMain.address
        phoneNumber = binding.phoneNumber

        // Only digits and delete are typed in the phone number field; keys that type nothing,
        // such as back, pass on
        phoneNumber.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN && ((keyCode in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9) || keyCode == KeyEvent.KEYCODE_DEL)) {
                return@setOnKeyListener false
            }
            // Other events reach this line; returning isPrintingKey consumes printable keys such
            // as letters, so they are not typed into the field.
            event.isPrintingKey
        }

        // Observed once: LiveData delivers only while the screen is started.
                historyViewModel.personInfo.observe(this@ApiActivity) {
                    // An empty list means no stored record, so the dialogs will add rather than
                    // edit.
                    if (it.isEmpty()) {
                        Log.d("ApiActivity", "Info: $it")
                        apiKeyExists = false
                    }
                    else {
                        // Only the first row is read; any further rows are ignored.
                        Log.d("ApiActivity", "Info: ${it[0].id}")
                        Log.d("ApiActivity", "Info: ${it[0].address}")
                        apiKeyExists = true

                        apiKey.text = if (it[0].api_key.isEmpty()) "" else it[0].api_key
                        address.text = if (it[0].address.isEmpty()) "" else it[0].address
                        phoneNumber.text = if (it[0].phone_number.isEmpty()) "" else it[0].phone_number
                    }
                }

        // The token fetched at startup is only logged and not kept, so each save path fetches the
        // token again.
        FirebaseMessaging.getInstance().token.addOnCompleteListener(OnCompleteListener { task ->
            if (!task.isSuccessful) {
                Log.w("ApiActivity", "Fetching FCM registration token failed", task.exception)
                return@OnCompleteListener
            }

            // Get new FCM registration token
            val token = task.result

            Log.d("ApiActivity", "token: $token")
        })

        // The toolbar is looked up by id rather than through the binding and then becomes the
        // action bar that shows settings_menu.
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        // The three values are read when the button is clicked, so the request sends whatever the
        // fields hold at that moment.
        saveBtn.setOnClickListener {
            handleSaveAll(address.text.toString(), apiKey.text.toString(), phoneNumber.text.toString())
        }
        // Example: on first launch personInfo is empty, apiKeyExists is false, add is true, and a
        // successful dialog calls addPerson; once a row exists the same tile calls the matching
        // update method.
        apiBrick.setOnClickListener { showDialog(!apiKeyExists, "api") }
        addressBrick.setOnClickListener { showDialog(!apiKeyExists, "address") }
        phoneBrick.setOnClickListener { showDialog(!apiKeyExists, "phone_number") }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.settings_menu, menu)
        return true
    }

    /**
     * Every menu item closes the screen; the item id is never checked.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        finish()
        return super.onOptionsItemSelected(item)
    }

    /**
     * Reads the SIM line number and shows it in a long toast. On Android, line1Number needs the
     * phone-state or phone-number permission and can be null, which the template prints as "null".
     */
    private fun getPhoneNumber() {
        val telephonyManager = getSystemService(TELEPHONY_SERVICE) as TelephonyManager
        val phoneNumber = telephonyManager.line1Number
        Toast.makeText(this, "Phone Number: $phoneNumber", Toast.LENGTH_LONG).show()
    }

    /**
     * Saves all three values together, and only after the remote service accepts both the address
     * and the phone registration; the local row is written last.
     */
    private fun handleSaveAll(address: String, apiKey: String, number: String) {
        val rootView = findViewById<View>(android.R.id.content) // Obtain the root view of your layout

        Log.d("ApiActivity", "All : $address : $number")
        // Any one empty value stops the save before any network call and shows a short Snackbar.
        if (address.isEmpty() || apiKey == "" || number == "") {
            Snackbar.make(rootView, "Uzupełnij wszystkie pola.", Snackbar.LENGTH_SHORT).show()
            return
        }

        val httpService = HttpService(this)
        // On failure res carries the message to show; a null res ends the chain without telling
        // the user.
        httpService.checkAddress(address) { isSuccessfull, res ->
            if (!isSuccessfull) {
                if (res != null) {
                    Snackbar.make(rootView, res, Snackbar.LENGTH_SHORT).show()
                }
                return@checkAddress
            }

            // The token is fetched only after the address check succeeds, so an invalid address
            // never registers the device.
            FirebaseMessaging.getInstance().token.addOnCompleteListener(OnCompleteListener { task ->
                if (!task.isSuccessful) {
                    Log.w("ApiActivity", "Fetching FCM registration token failed", task.exception)
                    Snackbar.make(rootView, "Nie udało się pobrać tokenu FCM.", Snackbar.LENGTH_SHORT).show()
                    return@OnCompleteListener
                }

                // Get new FCM registration token
                val token = task.result

                Log.d("ApiActivity", "token: $token")
                Log.d("ApiActivity", "data: $address $number")


                // Inside these lambdas this still refers to the activity, so HttpService gets the
                // activity as its context.
                val httpService = HttpService(this)
                httpService.sendPhoneId(token, apiKey, address, number) { isSuccessfull, res ->
                    if (!isSuccessfull) {
                        if (res != null) {
                            Snackbar.make(rootView, res, Snackbar.LENGTH_SHORT).show()
                        }
                        return@sendPhoneId
                    }

                    // Runs only after both remote calls succeed. It calls addPerson whatever
                    // apiKeyExists holds.
                    historyViewModel.addPerson(apiKey, address, number)

                    Snackbar.make(rootView, "Zapisano wszystkie dane.", Snackbar.LENGTH_SHORT).show()
                }

            })

        }
    }

    /**
     * Builds a fresh bottom-sheet-style dialog on each call for one field. type must be "api",
     * "address" or "phone_number"; any other value keeps the layout's default title, and its save
     * button only hides the keyboard and dismisses the dialog.
     */
    private fun showDialog(
        add: Boolean,
        type: String
    ) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.edit_sms_sheetlayout)

        // A touch-down anywhere on the dialog's window hides the keyboard and consumes the event.
        dialog.window?.decorView?.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(dialog.currentFocus?.windowToken, 0)
                true
            } else {
                false
            }
        }

        val info = dialog.findViewById<EditText>(R.id.sms)
        val save_btn = dialog.findViewById<Button>(R.id.btn_save_sms)
        val title = dialog.findViewById<TextView>(R.id.title)

        // Only the phone number dialog limits the keyboard to digits.
        if (type == "phone_number") {
            info.inputType = InputType.TYPE_CLASS_NUMBER
        }

        if (add) {
            when (type) {
                "api" -> {
                    title.text = "Dodaj swój klucz API"
                }
                "address" -> {
                    title.text = "Dodaj swój adres Sellasist"
                }
                "phone_number" -> {
                    title.text = "Dodaj swój numer telefonu"
                }
            }
        } else {
            when (type) {
                "api" -> {
                    title.text = "Edytuj swój klucz API"
                }
                "address" -> {
                    title.text = "Edytuj swój adres Sellasist"
                }
                "phone_number" -> {
                    title.text = "Edytuj swój numer telefonu"
                }
            }
        }

        // Focuses the input and forces the keyboard open as soon as the dialog appears.
        info.requestFocus()
        val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)

        var isSuccessfull = true

        save_btn.setOnClickListener {
            // The keyboard is hidden and the dialog dismissed before the network call starts. The
            // callbacks still read info.text later, because the EditText keeps its text after
            // dismissal.
            imm.hideSoftInputFromWindow(info.windowToken, 0)
            dialog.dismiss()

            // The API key text is kept out of the log, while the other two values are logged.
            if (type != "api") {
                Log.d("ApiActivity", "written text: ${info.text}")
            }

            when (type) {
                "api" -> {
                    // The API key goes to sendPhoneId together with the FCM token, with an empty
                    // address and number. A failed token fetch is only logged, and the user sees
                    // nothing.
                    FirebaseMessaging.getInstance().token.addOnCompleteListener(OnCompleteListener { task ->
                        if (!task.isSuccessful) {
                            Log.w("ApiActivity", "Fetching FCM registration token failed", task.exception)
                            return@OnCompleteListener
                        }

                        // Get new FCM registration token
                        val token = task.result

                        Log.d("ApiActivity", "token: $token")

                        val httpService = HttpService(this)
                        httpService.sendPhoneId(
                            token,
                            info.text.toString(),
                            "",
                            ""
                        ) { isSuccessfull, res ->
                            val rootView = findViewById<View>(android.R.id.content) // Obtain the root view of your layout

                            if (!isSuccessfull) {
                                if (res != null) {
                                    Snackbar.make(rootView, res, Snackbar.LENGTH_SHORT).show()
                                }
                            }
                            else {
                                // The local record changes only when the call succeeds and the
                                // server returns a message, and that message is shown first.
                                if (res != null) {
                                    Snackbar.make(rootView, res, Snackbar.LENGTH_SHORT).show()
                                    if (add) {
                                        // In add mode the key is stored alone, with an empty
                                        // address and phone number.
                                        historyViewModel.addPerson(info.text.toString(),"", "")
                                    }
                                    else {
                                        historyViewModel.updateApiKey(info.text.toString())
                                    }
                                }
                            }
                        }

                    })
                }
                "address" -> {
                    // The address needs no token; checkAddress alone decides whether it is stored.
                    val httpService = HttpService(this)
                    httpService.checkAddress(
                        info.text.toString()
                    ) { success, res ->
                        val rootView = findViewById<View>(android.R.id.content) // Obtain the root view of your layout
                        if (!success) {
                            if (res != null) {
                                Snackbar.make(rootView, res, Snackbar.LENGTH_SHORT).show()
                                Log.d("ApiActivity", "Not successful")
                                isSuccessfull = false
                            }
                        }
                        else {
                            if (res != null) {
                                Snackbar.make(rootView, res, Snackbar.LENGTH_SHORT).show()

                                if (add) {
                                    // A new record made here holds only the address, with empty
                                    // key and number.
                                    historyViewModel.addPerson("", info.text.toString(), "")
                                }
                                else {
                                    historyViewModel.updateAddress(info.text.toString())
                                }
                            }
                        }
                    }
                }
                "phone_number" -> {
                    FirebaseMessaging.getInstance().token.addOnCompleteListener(OnCompleteListener { task ->
                        if (!task.isSuccessful) {
                            Log.w("ApiActivity", "Fetching FCM registration token failed", task.exception)
                            return@OnCompleteListener
                        }

                        // Get new FCM registration token
                        val token = task.result

                        Log.d("ApiActivity", "token: $token")

                        val httpService = HttpService(this)
                        // The number travels in the API key slot with a fixed prefix: typing
                        // 123456789 sends "add_phone_number 123456789" with an empty address and
                        // number.
                        httpService.sendPhoneId(
                            token,
                            "add_phone_number ${info.text}",
                            "",
                            ""
                        ) { isSuccessfull, res ->
                            val rootView = findViewById<View>(android.R.id.content) // Obtain the root view of your layout

                            if (!isSuccessfull) {
                                if (res != null) {
                                    Snackbar.make(rootView, res, Snackbar.LENGTH_SHORT).show()
                                }
                            }
                            else {
                                if (res != null) {
                                    Snackbar.make(rootView, res, Snackbar.LENGTH_SHORT).show()

                                    // As with the other fields, add mode creates a row holding
                                    // only this value, and edit mode changes only the phone
                                    // number.
                                    if (add) {
                                        historyViewModel.addPerson("","", info.text.toString())
                                    }
                                    else {
                                        historyViewModel.updatePhoneNumber(info.text.toString())
                                    }
                                }
                            }
                        }

                    })
                }
            }

        }

        // The window settings follow show(): full width, content height, a transparent background
        // so the layout draws its own shape, the DialogAnimation style, and gravity pinned to the
        // bottom of the screen.
        dialog.show()
        dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setGravity(Gravity.BOTTOM)
    }
}
