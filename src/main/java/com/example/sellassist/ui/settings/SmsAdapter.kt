package com.example.sellassist.ui.settings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.sellassist.R

/**
 * The predefined messages; tapping one hands it to onItemClick.
 */
class SmsAdapter(private val dataList: ArrayList<SmsData>, private val onItemClick: (SmsData) -> Unit) :
    RecyclerView.Adapter<SmsAdapter.ViewHolderClass>() {

    class ViewHolderClass(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val content: TextView = itemView.findViewById(R.id.text_view)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolderClass(LayoutInflater.from(parent.context).inflate(R.layout.menu_item_layout, parent, false))

    override fun getItemCount() = dataList.size

    override fun onBindViewHolder(holder: ViewHolderClass, position: Int) {
        val item = dataList[position]
        holder.content.text = item.content
        holder.itemView.setOnClickListener { onItemClick(item) }
    }
}
