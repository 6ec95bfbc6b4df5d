/*
 * Shows the latest SMS for each phone number, newest first, with a debounced phone-number prefix
 * search and a selection mode for deleting conversations by number. Each emission of
 * smsViewModel.latestSmsPerPerson replaces smsArrayList. The current search text then cuts it down
 * to filteredSmsArrayList, which backs a freshly built SmsAdapter; performSearch rebuilds that
 * adapter the same way when the text changes. Selection mode is shared state spread over
 * isAlternateMenu, checkboxVisibility, deleteSmsArrayList, the action bar and the activity's
 * bottom navigation. The toolbar's action_delete item turns it on, and cancel, typing, the delete
 * button and onDestroyView each reset all of these together. invalidateOptionsMenu makes
 * onCreateOptionsMenu choose the matching menu.
 */
package com.example.sellassist.ui.sms

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.example.sellassist.DialerApplication
import com.example.sellassist.R
import com.example.sellassist.databinding.FragmentSmsHistoryBinding
import com.example.sellassist.talk.TalkData
import com.example.sellassist.talk.TalkViewModel
import com.example.sellassist.ui.addsms.AddSmsActivity
import com.example.sellassist.ui.history.HistoryItemModelFactory
import com.example.sellassist.ui.history.HomeViewModel
import com.example.sellassist.ui.settings.SettingsActivity
import com.example.sellassist.ui.smschat.SmsChatActivity
import com.google.android.material.bottomnavigation.BottomNavigationView

import java.text.SimpleDateFormat
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds list and selection state in plain fields, which every new adapter and menu build reads, so
 * they must stay consistent with one another.
 */
class SmsHistoryFragment : Fragment() {
    /**
     * Set in onCreateView and nulled in onDestroyView; the binding getter throws outside that
     * window.
     */
    private var _binding: FragmentSmsHistoryBinding? = null
    lateinit var recyclerView: RecyclerView
    /**
     * Every row from the latest emission, sorted newest first; it is replaced whole, never edited
     * in place.
     */
    var smsArrayList = ArrayList<SmsHistoryData>()
    var orders = ArrayList<TalkData.OrderDetails>()
    /**
     * Rows the adapter currently shows. The observer and performSearch both reassign it, and the
     * check-all button compares the selection against it.
     */
    var filteredSmsArrayList = ArrayList<SmsHistoryData>()
    /**
     * Rows picked for deletion; contains and remove rely on the equals of SmsHistoryData.
     */
    var deleteSmsArrayList = ArrayList<SmsHistoryData>()
    lateinit var talkViewModel: TalkViewModel

    /**
     * True while selection mode is on. It picks the menu in onCreateOptionsMenu and stops row
     * clicks from opening a chat.
     */
    var isAlternateMenu = false // Track which menu to show

    /**
     * The adapter currently attached to recyclerView, or null before the first list arrives, so
     * mode changes use safe calls.
     */
    var adapter: SmsAdapter? = null

    private lateinit var searchHistory: EditText

    private lateinit var actionbar: LinearLayout
    private lateinit var deleteBtn: TextView
    lateinit var checkAllBtn: CheckBox

    /**
     * The pending search; it is kept so the next keystroke can cancel it before it runs.
     */
    private var runnable: Runnable? = null
    /**
     * Remembered so each newly built adapter starts with the same checkbox visibility as the one
     * it replaces.
     */
    private var checkboxVisibility = false
    private val debounceDelay: Long = 200
    /**
     * Runs on the main looper, so the delayed search touches views on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * The factory lambda runs only on first access, which needs the fragment attached to an
     * activity whose application is DialerApplication.
     */
    private val smsViewModel: SmsViewModel by viewModels {
        val repository = (requireActivity().application as DialerApplication).smsHistoryRepository
        SmsItemModelFactory(repository)
    }

    private val historyViewModel: HomeViewModel by viewModels {
        val repository = (requireActivity().application as DialerApplication).repository
        val smsRepository = (requireActivity().application as DialerApplication).smsRepository
        val personRepository = (requireActivity().application as DialerApplication).personRepository
        val contactRepository = (requireActivity().application as DialerApplication).contactRepository
        // Pass all required repositories to HistoryItemModelFactory
        HistoryItemModelFactory(repository, smsRepository, personRepository, contactRepository)

    }

    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val context = requireContext()
        // Scoped to this fragment; the HTTP service is set up here before performSearch calls
        // getLastOrder.
        talkViewModel = ViewModelProvider(this)[TalkViewModel::class.java]
        talkViewModel.initializeHttpService(context)

        // Not attached to the container, because the fragment manager adds the returned root
        // itself.
        _binding = FragmentSmsHistoryBinding.inflate(inflater, container, false)

        val root: View = binding.root

        actionbar = binding.actionbar
        deleteBtn = binding.deleteBtn
        checkAllBtn = binding.checkAll


        searchHistory = binding.searchHistory
                searchHistory.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        // Any keystroke first leaves selection mode, so a selection never carries
                        // over to a list filtered by different text.
                        if (isAlternateMenu) {
                            deleteSmsArrayList.clear()
                            adapter?.updateCheckBoxVisibility(false)
                            checkboxVisibility = false // Set the checkbox visibility state
                            // Assuming you have a BottomNavigationView with the ID nav_view in your parent activity
                            val bottomNav = requireActivity().findViewById<BottomNavigationView>(R.id.nav_view)
                            bottomNav.visibility = View.VISIBLE
                            actionbar.visibility = View.GONE
                            isAlternateMenu = false
                            activity?.invalidateOptionsMenu() // Force a refresh of the menu items
                        }
                        // Cancels the search scheduled by the previous keystroke. Typing "0" and
                        // then "05" within 200 ms runs only the "05" search, 200 ms after the last
                        // key.
                        runnable?.let { handler.removeCallbacks(it) }
                    }

                    override  fun afterTextChanged(s: Editable?) {
                        // Captures this edit's text; onTextChanged of the next edit removes it if
                        // that edit comes within debounceDelay.
                        runnable = Runnable {
                            performSearch(s.toString())
                        }
                        handler.postDelayed(runnable!!, debounceDelay)
                    }
                })

        // Observed once per view: LiveData delivers only while the view is started and drops the
        // observers with the view.
                smsViewModel.history_sms_list.observe(viewLifecycleOwner) { smsHistory ->
                    Log.d("SmsHistoryFragment", "Test: $smsHistory")
                }
                // Each emission rebuilds the list, the filter and the adapter from scratch.
                smsViewModel.latestSmsPerPerson.observe(viewLifecycleOwner) { smsHistory ->
                    Log.d("SmsHistoryFragment", "latests: ${smsHistory.map { it.phone_number }}")
                    // Sorts by the text "yyyy-MM-dd HH:mm:ss". Its fields are fixed width and run
                    // from largest to smallest, so descending string order is newest first. A date
                    // or time that doesn't fit the pattern makes parse throw.
                    smsArrayList = ArrayList(
                        smsHistory.sortedByDescending { smsHistoryItem ->
                            val combinedDateTimeString =
                                "${smsHistoryItem.sms_date} ${smsHistoryItem.sms_time}"
                            val dateFormat =
                                SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                            // Parsing and then formatting again rewrites the stored date and time
                            // in the pattern's form before they are compared.
                            val dateTime = dateFormat.parse(combinedDateTimeString)!!
                            dateFormat.format(dateTime)
                        }
                            .map { item ->
                                SmsHistoryData(
                                    item.id,
                                    item.content,
                                    item.sms_date,
                                    item.sms_time,
                                    item.phone_number,
                                    item.type,
                                    item.status ?: "",  // Default to an empty string if null
                                    item.statusId ?: "", // Default to an empty string if null
                                    item.statusDate ?: "", // Default to an empty string if null
                                    item.name ?: "",
                                    item.surname ?: ""
                                )
                            })
                    // The search text still filters a new list, as performSearch does.
                    filteredSmsArrayList = smsArrayList.filter { smsHistoryItem ->
                        smsHistoryItem.phone_number.startsWith(searchHistory.text.toString(), ignoreCase = true)
                    } as ArrayList<SmsHistoryData>
                    // The block moves straight back to Main, so the adapter is built on the UI
                    // thread. The launch is tied to the fragment's lifecycle, not the view's.
                    lifecycleScope.launch(Dispatchers.IO) {
                        withContext(Dispatchers.Main) {
                            // The first callback opens the chat for a row's number. The second
                            // toggles the row's membership in deleteSmsArrayList.
                            recyclerView.adapter =
                                SmsAdapter(filteredSmsArrayList, {
                                    // Handle item click to open details activity
                                    if (!isAlternateMenu) {
                                        val intent = Intent(context, SmsChatActivity::class.java)
                                        // NEW_TASK is set because the intent is built with the
                                        // fragment's context.
                                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                        intent.putExtra("number", it.phone_number)
                                        startActivity(intent)
                                    }
                                }, {
                                    // Unselecting any row clears check-all, since the selection no
                                    // longer covers every row shown.
                                    if (deleteSmsArrayList.contains(it)) {
                                        if (checkAllBtn.isChecked) {
                                            checkAllBtn.isChecked = false
                                        }
                                        deleteSmsArrayList.remove(it)
                                    } else {
                                        deleteSmsArrayList.add(it)

                                    }
                                    Log.d("SmsHistoryFragment", " hi: ${deleteSmsArrayList}")
                                })
                            // The adapter is kept so later mode changes reach the one currently
                            // shown. It keeps selection mode's checkboxes, none of them checked.
                            adapter = recyclerView.adapter as SmsAdapter?
                            adapter?.updateCheckBoxVisibility(checkboxVisibility)
                            // A new list invalidates rows picked from the old one, so the
                            // selection and check-all start empty.
                            deleteSmsArrayList.clear()
                            checkAllBtn.isChecked = false
                        }
                    }
                }


        // Set up the toolbar
        val toolbar = binding.toolbar
        (activity as AppCompatActivity).setSupportActionBar(toolbar)


        // Lets the host call onCreateOptionsMenu and onOptionsItemSelected for this fragment;
        // invalidateOptionsMenu calls the first again.
        setHasOptionsMenu(true)


        val overflowIcon = ResourcesCompat.getDrawable(resources, R.drawable.three_dots, null)
        // This replaces the toolbar's default overflow icon.
        toolbar.overflowIcon = overflowIcon

        // Deletes by phone number, taken from each selected row. With nothing selected, an empty
        // list is passed. It then leaves selection mode in the same steps the cancel item uses.
        deleteBtn.setOnClickListener {
            Log.d("SmsHistoryFragment", "Delete")
            val numbersToDelete = deleteSmsArrayList.map { it.phone_number }
            smsViewModel.deleteSmsHistoryItemsByPhoneNumbers(numbersToDelete)
            deleteSmsArrayList.clear()

            val bottomNav = requireActivity().findViewById<BottomNavigationView>(R.id.nav_view)
            bottomNav.visibility = View.VISIBLE
            actionbar.visibility = View.GONE
            checkboxVisibility = false
            isAlternateMenu = false
            activity?.invalidateOptionsMenu()
        }

        checkAllBtn.setOnClickListener{
            // This compares the lists element by element, order included. Only a selection made by
            // check-all equals the list shown, so a second press clears it. Rows picked one by one
            // in another order make the next press select all.
            if (deleteSmsArrayList != filteredSmsArrayList) {
                // The selection is a copy of the rows shown (the search's, when one is typed), so
                // removing from it later leaves filteredSmsArrayList unchanged.
                deleteSmsArrayList = ArrayList(filteredSmsArrayList)
                // Checks every visible checkbox to match the copied selection.
                adapter?.updateCheckBoxCheck(true)
            } else {
                deleteSmsArrayList.clear()
                // Unchecks every visible checkbox so the view matches the emptied selection.
                adapter?.updateCheckBoxCheck(false)
            }
        }
        // Assigned after the observer is registered. LiveData delivers only once the view is
        // started, which is after onCreateView returns, so the lateinit is set before the first
        // callback.
        recyclerView = binding.recyclerView
        recyclerView.layoutManager = LinearLayoutManager(context)
        // The rows don't change the RecyclerView's own size, so RecyclerView can skip measuring
        // itself again when items change.
        recyclerView.setHasFixedSize(true)

        toolbar.setOnMenuItemClickListener { menuItem ->
            // Handle menu item click
            when (menuItem.itemId) {
                R.id.action_settings -> {
                    val intent = Intent(context, SettingsActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                    true
                }
                // Enters selection mode: it shows the checkboxes, swaps the bottom navigation for
                // the delete action bar and rebuilds the menu through the alternate branch.
                R.id.action_delete -> {
                    Log.d("SmsHistoryFragment", "action_delete")
                    adapter?.updateCheckBoxVisibility(true)
                    checkboxVisibility = true // Set the checkbox visibility state

                    val bottomNav = requireActivity().findViewById<BottomNavigationView>(R.id.nav_view)
                    bottomNav.visibility = View.GONE
                    actionbar.visibility = View.VISIBLE
                    isAlternateMenu = true
                    activity?.invalidateOptionsMenu() // Force a refresh of the menu items
                    true
                }
                R.id.action_custom_icon -> {
                    Log.d("SmsHistoryFragment", "action_custom_icon")
                    val intent = Intent(context, AddSmsActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                    true
                }

                else -> false
            }
        }

        return root
    }

    /**
     * isAlternateMenu decides which menu is inflated. Each mode change calls invalidateOptionsMenu
     * so this runs again.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Inflate the menu based on the current state
        if (!isAlternateMenu) {
            inflater.inflate(R.menu.sms_history_menu, menu) // Main menu
        } else {
            // Alternate menu with a custom view for the cancel item
            inflater.inflate(R.menu.new_sms_menu, menu)

            // The cancel item shows a custom layout instead of its default look.
            val actionItem = menu.findItem(R.id.action_cancel)
            val actionView = layoutInflater.inflate(R.layout.custom_menu_item, null) as LinearLayout
            actionItem.setActionView(actionView)

            // Set title text
            val titleTextView = actionView.findViewById<TextView>(R.id.menu_item_text)

            // Copies the title from the menu resource so the custom view shows the same text.
            titleTextView.text = actionItem.title

            // An item that has an action view doesn't route its clicks to onOptionsItemSelected,
            // so the view forwards them itself.
            actionView.setOnClickListener {
                // Trigger the menu item click when the custom view is clicked
                onOptionsItemSelected(actionItem)
            }

        }

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle menu item selection
        return when (item.itemId) {
            // Leaves selection mode in the same steps as the text watcher and the delete button.
            R.id.action_cancel -> {
                deleteSmsArrayList.clear()
                adapter?.updateCheckBoxVisibility(false)
                checkboxVisibility = false // Set the checkbox visibility state
                // Assuming you have a BottomNavigationView with the ID nav_view in your parent activity
                val bottomNav = requireActivity().findViewById<BottomNavigationView>(R.id.nav_view)
                bottomNav.visibility = View.VISIBLE
                actionbar.visibility = View.GONE
                isAlternateMenu = false
                activity?.invalidateOptionsMenu() // Force a refresh of the menu items
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Resets selection mode and brings back the activity's bottom navigation, so the activity
     * isn't left with it hidden and a recreated view starts in normal mode.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        adapter?.updateCheckBoxVisibility(false)

        // Assuming you have a BottomNavigationView with the ID nav_view in your parent activity
        val bottomNav = requireActivity().findViewById<BottomNavigationView>(R.id.nav_view)
        bottomNav.visibility = View.VISIBLE
        // actionbar still holds the old view after super.onDestroyView, so hiding it here is
        // harmless.
        actionbar.visibility = View.GONE
        checkboxVisibility = false // Set the checkbox visibility state
        isAlternateMenu = false
        activity?.invalidateOptionsMenu() // Force a refresh of the menu items

        // Cleared last, because the lines above still touch views taken from the binding.
        _binding = null
    }
    /**
     * Keeps rows whose number starts with the query, ignoring case. The query "05" keeps "0532…"
     * and drops "+905…". The selection is already empty, because onTextChanged left selection mode
     * before this search was scheduled.
     */
    private fun performSearch(query: String) {
        Log.d("SmsHistoryFragment", "Searching $query")
                filteredSmsArrayList = smsArrayList.filter { smsHistoryItem ->
                    smsHistoryItem.phone_number.startsWith(query,ignoreCase = true)
                } as ArrayList<SmsHistoryData>

                lifecycleScope.launch {
                    // Fetches the last order for every number in smsArrayList, not just the
                    // filtered rows, off the main thread; the results replace orders in the same
                    // order as the rows.
                    orders = withContext(Dispatchers.IO) {
                        // Fetch the last order for each phone number
                        val lastOrders = smsArrayList.map { smsHistoryItem->
                            talkViewModel.getLastOrder(smsHistoryItem.phone_number)
                        }

                        ArrayList(lastOrders) // Convert to ArrayList

                    }
                    // Resumes on the main thread after the fetch and swaps in a new adapter built
                    // from filteredSmsArrayList, with the same callbacks as the observer's
                    // adapter.
                    recyclerView.adapter = SmsAdapter(filteredSmsArrayList, {
                        if (!isAlternateMenu) {
                            val intent = Intent(context, SmsChatActivity::class.java)
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            intent.putExtra("number", it.phone_number)
                            startActivity(intent)
                        }
                    }, {
                        if (deleteSmsArrayList.contains(it)) {
                            if (checkAllBtn.isChecked) {
                                checkAllBtn.isChecked = false
                            }
                            deleteSmsArrayList.remove(it)
                        } else {
                            deleteSmsArrayList.add(it)

                        }
                        Log.d("SmsHistoryFragment", " hi: ${deleteSmsArrayList}")
                    })
                    // Kept so later mode changes reach this adapter, and the remembered checkbox
                    // visibility is applied again.
                    adapter = recyclerView.adapter as SmsAdapter?
                    adapter?.updateCheckBoxVisibility(checkboxVisibility)
                }

            }
    }
