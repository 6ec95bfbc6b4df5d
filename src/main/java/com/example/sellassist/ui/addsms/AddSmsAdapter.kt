/*
 * Shows AddSmsData rows in a RecyclerView. onCreateViewHolder inflates layout_sms_add, and the
 * holder looks up its four TextViews once per view, so binding only sets text. onBindViewHolder
 * copies the id, date, number and status of the row at that position into them; name and surname
 * are not shown.
 */
package com.example.sellassist.ui.addsms

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.example.sellassist.R

import java.util.ArrayList

class AddSmsAdapter(private var dataList: ArrayList<AddSmsData>) :
    RecyclerView.Adapter<AddSmsAdapter.ViewHolderClass>() {

    class ViewHolderClass(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var phone_number: TextView = itemView.findViewById(R.id.number)
        var status: TextView = itemView.findViewById(R.id.status)
        var date: TextView = itemView.findViewById(R.id.date)
        var id: TextView = itemView.findViewById(R.id.id)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderClass {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.layout_sms_add, parent, false)
        return ViewHolderClass(itemView)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * The row count follows dataList.size on each call, so changes to the list show only after the
     * adapter is notified.
     */
    override fun onBindViewHolder(holder: ViewHolderClass, position: Int) {
        val currentItem = dataList[position]
        holder.id.text = currentItem.id
        holder.date.text = currentItem.date
        holder.phone_number.text = currentItem.number
        holder.status.text = currentItem.status
    }
}
