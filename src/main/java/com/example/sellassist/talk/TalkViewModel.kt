package com.example.sellassist.talk

import android.content.Context
import android.view.View
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.sellassist.HttpService
import com.example.sellassist.ui.smschat.SmsChatActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch

/**
 * Fetches a client's orders from the shop server. The state is null until getDataNoData answers, then
 * the client's latest order (null data: the shop has none) or the failure to reach the server.
 */
class TalkViewModel : ViewModel() {
    private lateinit var httpService: HttpService
    private val state = MutableStateFlow<Result<TalkData?>?>(null)

    fun initializeHttpService(context: Context) {
        httpService = HttpService(context)
    }

    /** The client's latest order; its fields are null when the shop has none or can't be reached. Blocks. */
    fun getLastOrder(phone: String): TalkData.OrderDetails =
        runCatching { httpService.getOrderInfoOnly(phone) }.getOrNull() ?: TalkData.OrderDetails(null, null, null)

    fun getDataNoData(phone: String) {
        viewModelScope.launch(Dispatchers.IO) {
            state.value = runCatching { httpService.getOrderData(phone) }
        }
    }

    /** Fills the chat's toolbar and statistics dialog from each state, hiding what the shop has not. */
    suspend fun observeViewModelState(activity: SmsChatActivity) {
        state.filterNotNull().collect { result ->
            val data = result.getOrNull()
            val order = data?.order
            with(activity) {
                no_connection.visibility = if (result.isFailure) View.VISIBLE else View.GONE
                order_title.text = if (order == null) "Brak zamówień" else "Ostatnie zamówienie"
                order_title.visibility = if (result.isFailure) View.GONE else View.VISIBLE
                show(other_info, order) {
                    order_id.text = "#${it.id}"
                    order_date.text = it.date
                    order_status.text = it.status
                }
                show(toolbar_info, order) {
                    toolbar_id.text = "#${it.id}"
                    toolbar_date.text = it.date?.split(" ")?.get(0)
                    toolbar_status.text = it.status
                }
                show(ship_status, data?.shipmentStatus) { ship_status.text = "Przesyłka: $it" }
                show(con_tasks_container, data?.tasks?.takeIf { it.isNotEmpty() }) { tasks ->
                    exe.text = "Powiązane zadania (${tasks.size})"
                    show(exe1, tasks.getOrNull(0)) { title_exe1.text = it }
                    show(exe2, tasks.getOrNull(1)) { title_exe2.text = it }
                }
                show(disc, data?.dispute) {
                    disc_title.text = "Spór: ${it.id}"
                    d_date.text = it.date
                    d_status.text = it.status
                }
                show(ref_title, data?.refund) {}
                show(ref_info, data?.refund) {
                    ref_id.text = "#${it.id}"
                    ref_date.text = it.date
                    ref_status.text = it.status
                }
                show(c_title, data?.complaint) {
                    c_id.text = "#${it.id}"
                    c_date.text = it.date
                    c_status.text = it.status
                }
            }
        }
    }

    private fun <T> show(view: View, value: T?, fill: (T) -> Unit) {
        view.visibility = if (value == null) View.GONE else View.VISIBLE
        value?.let(fill)
    }
}
