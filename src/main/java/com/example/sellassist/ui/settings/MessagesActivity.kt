/*
 * Shows a settings screen listing predefined SMS texts and lets the user add or edit them in a
 * bottom dialog. The list comes from HomeViewModel.smsList: each emission is copied into
 * smsArrayList as SmsData and a new SmsAdapter is attached. Tapping a row stores its id in idx and
 * opens the dialog in edit mode, while the add button opens it in add mode unless the list already
 * holds 5 items. Saving calls addSms or updateSms on the view model, and the list refreshes
 * through the same observer.
 */
package com.example.sellassist.ui.settings

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.view.inputmethod.InputMethodManager
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.sellassist.DialerApplication
import com.example.sellassist.R
import com.example.sellassist.databinding.ActivityMessagesBinding
import com.example.sellassist.talk.TalkViewModel
import com.example.sellassist.ui.history.HistoryItemModelFactory
import com.example.sellassist.ui.history.HomeViewModel
import com.google.android.material.snackbar.Snackbar
import kotlin.properties.Delegates

class MessagesActivity : AppCompatActivity() {
    private lateinit var binding: ActivityMessagesBinding
    lateinit var recyclerView: RecyclerView
    private lateinit var addBtn: Button
    /**
     * Built through HistoryItemModelFactory from the four repositories held by DialerApplication,
     * so the application class must be DialerApplication.
     */
    val historyViewModel: HomeViewModel by viewModels {
        HistoryItemModelFactory(
            (application as DialerApplication).repository, (application as DialerApplication).smsRepository, (application as DialerApplication).personRepository, (application as DialerApplication).contactRepository
        )
    }

    private lateinit var talkViewModel: TalkViewModel

    /**
     * Written by a row tap just before the edit dialog opens and read only on an edit save;
     * reading it before any tap throws.
     */
    var idx by Delegates.notNull<Int>()

    /**
     * Reused across emissions and cleared first each time, so it mirrors only the latest list.
     */
    val smsArrayList =  ArrayList<SmsData>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        talkViewModel = ViewModelProvider(this)[TalkViewModel::class.java]

        binding = ActivityMessagesBinding.inflate(layoutInflater)
        setContentView(binding.root)

        addBtn = binding.btnAdd
        recyclerView = binding.recyclerView

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.setHasFixedSize(true)


        // Observed once: LiveData delivers only while the screen is started.
                historyViewModel.smsList.observe(this@MessagesActivity) { smses  ->
                    smsArrayList.clear()
                    smses.forEach {
                        smsArrayList.add(SmsData(content = it.sms_content, id = it.sms_id))
                    }
                    // A fresh adapter per emission keeps the row click handler bound to the
                    // current list.
                    recyclerView.adapter = SmsAdapter(smsArrayList) { smsItem ->
                        idx = smsItem.id

                        showDialog(false)
                    }

                }

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        addBtn.setOnClickListener {
            // No adapter yet means the list has not loaded, and counts as none.
            val itemCount = recyclerView.adapter?.itemCount ?: 0
            // Uses equality, so exactly 5 blocks adding, and any other count opens the dialog.
            if (itemCount == 5) {
                val rootView = findViewById<View>(android.R.id.content)
                Snackbar.make(
                    rootView,
                    "Możesz mieć maksymalnie 5 predefiniowanych wiadomości",
                    Snackbar.LENGTH_LONG
                ).show()
            } else {
                showDialog(true)
            }

        }

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.settings_menu, menu)
        return true
    }


    /**
     * Every menu item closes the screen, whatever its id.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        finish()
        return super.onOptionsItemSelected(item)
    }

    /**
     * add = true saves a new message; add = false overwrites the message whose id is in idx.
     */
    private fun showDialog(add: Boolean) {
        val dialog = Dialog(this)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.edit_sms_sheetlayout)

        // A press on the dialog's window hides the keyboard and consumes the down event.
        dialog.window?.decorView?.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(dialog.currentFocus?.windowToken, 0)
                return@setOnTouchListener true
            }
            false
        }

        val sms = dialog.findViewById<EditText>(R.id.sms)
        val saveBtn = dialog.findViewById<Button>(R.id.btn_save_sms)

        val title = dialog.findViewById<TextView>(R.id.title)

        // Only the add case replaces the title; this code does not prefill the text field when
        // editing.
        if(add){
            title.text = "Dodaj nową wiadomość"
        }

        sms.requestFocus()

        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // Forces the keyboard open so typing can start in the focused field at once.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)


        saveBtn.setOnClickListener {
            imm.hideSoftInputFromWindow(sms.windowToken, 0)
            // The dialog closes before the save call, and the text is passed on unchecked, even
            // when empty.
            dialog.dismiss()

            if (add) {
                // The current row count is the first argument, e.g. 3 rows gives addSms(3, text).
                val itemCount = recyclerView.adapter?.itemCount ?: 0

                Log.d("TESTTT", "sms:  $itemCount")
                historyViewModel.addSms(itemCount, sms.text.toString())
            } else {
                historyViewModel.updateSms(idx, sms.text.toString())
            }

        }

        dialog.show()
        // The window is sized and styled after show(), full width at the bottom with a transparent
        // background.
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setGravity(Gravity.BOTTOM)
    }
}
