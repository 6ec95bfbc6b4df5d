package com.example.sellassist

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.example.sellassist.talk.TalkData
import com.example.sellassist.ui.history.HomeViewModel
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

/**
 * Client of the shop server at the stored address (a full URL such as http://127.0.0.1:8080, else
 * https:// is put before it), sending the stored API key. Lookups block and throw IOException when
 * the server can't be reached or refuses; the calls with a callback run on their own thread and answer
 * (success, message) on the main thread.
 */
class HttpService(context: Context, smsContact: String? = null, homeViewModel: HomeViewModel? = null) {
    private val persons = (context.applicationContext as DialerApplication).personRepository
    private val mainHandler = Handler(Looper.getMainLooper())

    /** The client with that phone (name, surname, blacklisted), or null when the shop has none. */
    fun getCaller(phone: String): JSONObject? = request("GET", "clients/${Uri.encode(phone)}")

    fun getOrderInfoOnly(phone: String): TalkData.OrderDetails? = getOrderData(phone)?.order

    /** The client's latest order with what belongs to it, or null when the shop has none. */
    fun getOrderData(phone: String): TalkData? =
        request("GET", "orders/${Uri.encode(phone)}/last")?.let { order ->
            val tasks = order.optJSONArray("tasks") ?: JSONArray()
            TalkData(
                order.details(),
                order.text("shipment_status"),
                List(tasks.length()) { tasks.getString(it) },
                order.optJSONObject("dispute")?.details(),
                order.optJSONObject("refund")?.details(),
                order.optJSONObject("complaint")?.details(),
            )
        }

    fun postCallHistoryData(number: String, callTime: String, date: String, status: String) {
        request("POST", "calls", JSONObject().put("phone", number).put("duration", callTime).put("date", date).put("status", status))
    }

    fun postSmsHistoryData(numberClient: String, message: String, dateTime: String, type: String, callback: (Boolean, String?) -> Unit) =
        inBackground(callback) {
            request("POST", "sms", JSONObject().put("phone", numberClient).put("message", message).put("date", dateTime).put("type", type))
        }

    fun checkAddress(address: String, callback: (Boolean, String?) -> Unit) =
        inBackground(callback) { request("GET", "check", address = address, apiKey = "") }

    fun sendPhoneId(token: String, apiKey: String, address: String, number: String, callback: (Boolean, String?) -> Unit) =
        inBackground(callback) {
            request("POST", "phones", JSONObject().put("token", token).put("phone", number), address, apiKey)
        }

    private fun inBackground(callback: (Boolean, String?) -> Unit, call: () -> JSONObject?) {
        thread {
            val (ok, message) = try {
                true to call()?.text("message")
            } catch (e: Exception) {
                false to (e.message ?: "Brak połączenia z serwerem sklepu.")
            }
            mainHandler.post { callback(ok, message) }
        }
    }

    /**
     * The server's JSON answer, or null for 404. An empty address or a null key means the stored one.
     */
    private fun request(method: String, path: String, body: JSONObject? = null, address: String = "", apiKey: String? = null): JSONObject? {
        val base = address.ifEmpty { persons.getAddress().orEmpty() }.trimEnd('/')
        val url = URL((if (base.startsWith("http://") || base.startsWith("https://")) base else "https://$base") + "/api/" + path)
        val connection = url.openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method
            connection.connectTimeout = 5000
            connection.readTimeout = 10000
            connection.setRequestProperty("X-Api-Key", apiKey ?: persons.getApiKey().orEmpty())
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                connection.outputStream.use { it.write(body.toString().toByteArray()) }
            }
            val status = connection.responseCode
            val stream = if (status < 400) connection.inputStream else connection.errorStream
            val answer = stream?.bufferedReader()?.use { it.readText() }.orEmpty()
            return when {
                status == HttpURLConnection.HTTP_NOT_FOUND -> null
                status >= 400 -> throw IOException(runCatching { JSONObject(answer).getString("message") }.getOrDefault("Błąd serwera sklepu ($status)."))
                else -> JSONObject(answer)
            }
        } finally {
            connection.disconnect()
        }
    }

    private fun JSONObject.text(name: String): String? = if (isNull(name)) null else getString(name)

    private fun JSONObject.details() = TalkData.OrderDetails(text("id"), text("date"), text("status"))
}
