/*
 * Lists call-history rows in a RecyclerView and dials a row's number on tap. onCreateViewHolder
 * inflates layout_call_history, and onBindViewHolder fills the holder's views from the HistoryData
 * at that position. It also hooks up the tap through bind, which leads to makeCall. Dated entries
 * get a header built by isTodayYesterdayElse, and order details appear only when the entry has a
 * status id.
 */
package com.example.sellassist.ui.history

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.RecyclerView

import com.example.sellassist.R

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.ArrayList

class HistoryAdapter(context: Context, private var dataList: ArrayList<HistoryData>) :
    RecyclerView.Adapter<HistoryAdapter.ViewHolderClass>() {

    class ViewHolderClass(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rvImage: ImageView = itemView.findViewById(R.id.image)
        val title: TextView = itemView.findViewById(R.id.title)
        val time_or_num: TextView = itemView.findViewById(R.id.time)
        val time_call: TextView = itemView.findViewById(R.id.time_call)
        val header: TextView = itemView.findViewById(R.id.header)

        val orderData: LinearLayout = itemView.findViewById(R.id.order_data)
        val id: TextView = itemView.findViewById(R.id.id)
        val date: TextView = itemView.findViewById(R.id.date)
        val status: TextView = itemView.findViewById(R.id.status)

        /**
         * Sets a new click listener on every bind, replacing the one left from the row this holder
         * showed before; the number comes from the item's title, even when the row shows a name.
         */
        fun bind(number: String) {
            itemView.setOnClickListener {
                Log.d("HistoryAdapter", "Call $number")
                makeCall(number)
            }
        }

      /**
       * Places the call right away only if CALL_PHONE is already granted; otherwise it asks for
       * the permission with request code 1 and this tap places no call, so the user has to tap
       * again once it is granted.
       */
      private fun makeCall(phoneNumber: String) {
            val dial = "tel:$phoneNumber"
            if (ActivityCompat.checkSelfPermission(itemView.context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                val callIntent = Intent(Intent.ACTION_CALL, Uri.parse(dial))
                itemView.context.startActivity(callIntent)
            } else {
                ActivityCompat.requestPermissions(itemView.context as Activity, arrayOf(Manifest.permission.CALL_PHONE), 1)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderClass {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_call_history, parent, false)
        return ViewHolderClass(itemView)
    }

    /**
     * Each optional view is set in both branches, visible or gone, since recycled holders keep the
     * state of the row they showed last.
     */
    override fun onBindViewHolder(holder: ViewHolderClass, position: Int) {
        holder.bind(dataList[position].title)
        val currentItem = dataList[position]

        holder.rvImage.setImageResource(currentItem.image)

        // Show the full name when known, otherwise the title
        if(currentItem.name == "") {
            holder.title.text = currentItem.title
        } else {
            holder.title.text = "${currentItem.name} ${currentItem.surname}"
        }

        // Wraps a non-empty value in parentheses, so 3:12 shows as (3:12); an empty string leaves
        // the view blank.
        val callTime = if (currentItem.time_or_num != "") "(${currentItem.time_or_num})" else ""
        holder.time_or_num.text = callTime

        // A dash marks a full date in dd-MM-yyyy HH:mm form: the header gets the day label, and
        // time_call gets only the part after the space. Without a dash the whole string is taken
        // as the time and the header is hidden.
        if(currentItem.date.contains("-")){
            holder.header.visibility=View.VISIBLE
            holder.header.text = isTodayYesterdayElse(currentItem.date, "dd-MM-yyyy HH:mm")
            holder.time_call.text = if(currentItem.date.split(" ").size > 1) currentItem.date.split(" ")[1] else ""
        }
        else{
            holder.header.visibility=View.GONE
            holder.time_call.text = currentItem.date
        }
        // Hide the order details when there is no order status
        if(currentItem.statusId == ""){
            holder.orderData.visibility=View.GONE
        }else{
            holder.orderData.visibility=View.VISIBLE
            holder.id.text = "#${currentItem.statusId}"
            // Only the part of statusDate before the first space is shown.
            holder.date.text = currentItem.statusDate.split(" ")[0]
            holder.status.text = currentItem.status
        }
    }

    /**
     * Parses only the day from a string in the given pattern; the time part must match the format
     * but is otherwise ignored. Returns a fixed label when that day is today or yesterday by the
     * device clock, and otherwise the text before the first space. An unparsable string throws
     * DateTimeParseException. The java.time API needs API level 26.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    fun isTodayYesterdayElse(dateString: String, pattern: String): String {
        val formatter = DateTimeFormatter.ofPattern(pattern)
        Log.d("HomeFragment", "dateString: $dateString")

        val inputDate = LocalDate.parse(dateString.trim(), formatter)
        val today = LocalDate.now()
        val yesterday = today.minusDays(1)

        return when {
            inputDate == today -> "Dzisiaj"
            inputDate == yesterday -> "Wczoraj"
            else -> dateString.split(" ")[0]
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

}
