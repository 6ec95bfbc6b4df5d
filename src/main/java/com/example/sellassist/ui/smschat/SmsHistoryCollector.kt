package com.example.sellassist.ui.smschat

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.sellassist.R
import com.example.sellassist.database.SmsHistoryItem
import kotlinx.coroutines.flow.FlowCollector

/**
 * Shows each collected conversation in the chat's list, outgoing and incoming messages in their own
 * bubbles, scrolled to the newest.
 */
class SmsHistoryCollector(private val activity: SmsChatActivity) : FlowCollector<List<SmsHistoryItem>> {
    override suspend fun emit(value: List<SmsHistoryItem>) {
        activity.recyclerView.adapter = ChatAdapter(value)
        activity.recyclerView.scrollToPosition(value.size - 1)
    }

    private class ChatAdapter(private val messages: List<SmsHistoryItem>) : RecyclerView.Adapter<ChatAdapter.Holder>() {
        class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val content: TextView = itemView.findViewById(R.id.content)
            val time: TextView = itemView.findViewById(R.id.time)
        }

        override fun getItemViewType(position: Int) =
            if (messages[position].type == "outgoing") R.layout.outgoing_chat_layout else R.layout.incoming_chat_layout

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))

        override fun getItemCount() = messages.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            holder.content.text = messages[position].content
            holder.time.text = "${messages[position].sms_date} ${messages[position].sms_time}"
        }
    }
}
