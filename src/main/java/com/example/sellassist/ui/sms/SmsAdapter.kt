package com.example.sellassist.ui.sms

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.sellassist.R

/**
 * One row a conversation: the name (or number), the last text, its date and time, and the order when
 * one is stored. In selection mode each row has a checkbox; a tap on it goes to onCheckboxClick, a tap
 * on the row to onItemClick.
 */
class SmsAdapter(
    private val dataList: ArrayList<SmsHistoryData>,
    private val onItemClick: (SmsHistoryData) -> Unit,
    private val onCheckboxClick: (SmsHistoryData) -> Unit,
) : RecyclerView.Adapter<SmsAdapter.ViewHolderClass>() {
    private var checkBoxVisible = false
    private val checked = HashSet<SmsHistoryData>()

    class ViewHolderClass(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val checkbox: CheckBox = itemView.findViewById(R.id.checkbox)
        val title: TextView = itemView.findViewById(R.id.title)
        val content: TextView = itemView.findViewById(R.id.content)
        val time: TextView = itemView.findViewById(R.id.time)
        val orderData: LinearLayout = itemView.findViewById(R.id.order_data)
        val id: TextView = itemView.findViewById(R.id.id)
        val date: TextView = itemView.findViewById(R.id.data_order)
        val status: TextView = itemView.findViewById(R.id.status)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolderClass(LayoutInflater.from(parent.context).inflate(R.layout.layout_sms_history, parent, false))

    override fun getItemCount() = dataList.size

    override fun onBindViewHolder(holder: ViewHolderClass, position: Int) {
        val item = dataList[position]
        holder.title.text = if (item.name == "") item.phone_number else "${item.name} ${item.surname}"
        holder.content.text = item.content
        holder.time.text = "${item.sms_date} ${item.sms_time}"
        holder.orderData.visibility = if (item.statusId == "") View.GONE else View.VISIBLE
        holder.id.text = "#${item.statusId}"
        holder.date.text = item.statusDate.split(" ")[0]
        holder.status.text = item.status
        holder.checkbox.visibility = if (checkBoxVisible) View.VISIBLE else View.GONE
        holder.checkbox.isChecked = item in checked
        holder.checkbox.setOnClickListener {
            if (!checked.remove(item)) checked.add(item)
            onCheckboxClick(item)
        }
        holder.itemView.setOnClickListener { onItemClick(item) }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun updateCheckBoxVisibility(visible: Boolean) {
        checkBoxVisible = visible
        checked.clear()
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun updateCheckBoxCheck(check: Boolean) {
        checked.clear()
        if (check) checked.addAll(dataList)
        notifyDataSetChanged()
    }
}
