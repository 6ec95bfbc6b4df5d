/*
 * Shows the call history as a list with a toolbar whose menu opens the settings screen. Each time
 * the fragment's lifecycle reaches STARTED, a block runs that registers an observer on the view
 * model's history items, unless a list has already been built for this view. Every emission is
 * turned into a new list of HistoryData rows with a call-type icon and a day-grouped date label.
 * Those rows replace the RecyclerView adapter.
 */
package com.example.sellassist.ui.history

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.sellassist.DialerApplication
import com.example.sellassist.R
import com.example.sellassist.databinding.FragmentHomeBinding
import com.example.sellassist.ui.settings.SettingsActivity
import kotlinx.coroutines.launch

class HomeFragment : Fragment() {

    private var _binding: FragmentHomeBinding? = null
    private lateinit var viewModel: HomeViewModel
    private lateinit var recyclerView: RecyclerView
    /**
     * Created lazily on first access, through a factory given four repositories from the
     * application; the cast throws if the application is not a DialerApplication.
     */
    val historyViewModel: HomeViewModel by viewModels {
        HistoryItemModelFactory(
            (requireActivity().application as DialerApplication).repository,
            (requireActivity().application as DialerApplication).smsRepository,
            (requireActivity().application as DialerApplication).personRepository,
            (requireActivity().application as DialerApplication).contactRepository
        )
    }
    /**
     * Set true after a list is built and reset in onStop and onDestroyView; nothing shown here
     * reads it.
     */
    var hasExecuted = false

    // This property is only valid between onCreateView and onDestroyView.
    private val binding get() = _binding!!

    @SuppressLint("NotifyDataSetChanged")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val context = requireContext()
        _binding = FragmentHomeBinding.inflate(inflater, container, false)
        val root: View = binding.root
        val myToolbar: Toolbar = binding.toolbar
        (activity as AppCompatActivity).setSupportActionBar(myToolbar);
        // Lets onCreateOptionsMenu add call_menu to the toolbar set as the action bar just above.
        setHasOptionsMenu(true)

        val overflowIcon: Drawable? = ResourcesCompat.getDrawable(resources, R.drawable.three_dots, null)
        myToolbar.overflowIcon = overflowIcon
        // Local to this view, so a recreated view starts at false; it turns true only after the
        // first emission has been turned into rows.
        var hasExecutedIn = false
        lifecycleScope.launch {
            // The block is run again each time the lifecycle returns to STARTED, which is why the
            // guard below is needed to avoid stacking observers.
            lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Register the history observer only once per view
                if (!hasExecutedIn) {
                    historyViewModel.historyItems.observe(viewLifecycleOwner) { history_data ->
                        val data = ArrayList<HistoryData>()
                        viewLifecycleOwner.lifecycleScope.launch {
                            val daysIncluded = ArrayList<String>()
                            history_data.forEach {
                                // do_call picks the outgoing icons, otherwise the incoming ones;
                                // do_answer then picks answered or not answered.
                                var imageResId = if (it.do_call) {
                                    if (it.do_answer) R.drawable.out_answer else R.drawable.out_no_answer
                                } else {
                                    if (it.do_answer) R.drawable.in_answer else R.drawable.in_no_answer
                                }
                                Log.d("HomeViewModel", "Item: $it")
                                Log.d("HomeFragment", "day : ${it.call_date.split(" ")[0]}")
                                // call_date must have a space, or index 1 below throws. Part 0 is
                                // the day and part 1 the time, so for two items "D T1" and "D T2"
                                // in list order, the first shows "D T1" and the second only "T2".
                                val dayExist = daysIncluded.contains(it.call_date.split(" ")[0])
                                var showDate: String = it.call_date.split(" ")[1]
                                if (!dayExist) {
                                    daysIncluded.add(it.call_date.split(" ")[0])
                                    showDate = it.call_date
                                }
                                val historyData = HistoryData(
                                    imageResId,
                                    it.phone_number,
                                    it.call_time,
                                    it.id.toString(),
                                    showDate,
                                    it.status,
                                    it.statusDate,
                                    it.statusId,
                                    it.name,
                                    it.surname
                                )
                                data.add(historyData)
                            }
                            Log.d("HomeFragment", "Days included: $daysIncluded")
                            // Each emission swaps in a whole new adapter rather than updating the
                            // old one.
                            recyclerView.adapter = HistoryAdapter(context, data)
                            hasExecuted = true
                            hasExecutedIn = true
                        }
                    }
                }
            }
        }

        myToolbar.setOnMenuItemClickListener { item ->
            if (item.itemId == R.id.action_settings) {
                // Handle settings menu item
                Log.d("SmsChatActivity", "Settings")
                val intent = Intent(context, SettingsActivity::class.java)
                // Starts the settings activity with FLAG_ACTIVITY_NEW_TASK set.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
                true
            } else {
                false
            }
        }

        recyclerView = binding.recyclerView
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.setHasFixedSize(true)

        return root
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.call_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        hasExecuted = false
        // Drops the binding so the destroyed view is not held; binding throws if read after this.
        _binding = null
    }

    override fun onStop() {
        super.onStop()
        hasExecuted = false
    }
}
