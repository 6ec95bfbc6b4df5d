/*
 * Shared helpers for the Robolectric tests. They reach the application, pump the main looper until
 * a condition holds, run suspend or blocking calls on the IO dispatcher, collect visible texts of
 * a view tree and read the current snackbar. Shop starts a ShopServer on loopback from a temp file
 * holding DATA and saves settings pointing the app at it. It also reads back what the app posted,
 * using the data's API key. Tests create a Shop, save settings before opening screens, and close
 * it when done.
 */
package com.example.sellassist

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import shop.ShopServer
import java.io.Closeable
import java.io.File
import java.net.URL

/**
 * The cast fails unless the test application is a DialerApplication.
 */
fun app() = RuntimeEnvironment.getApplication() as DialerApplication

/** Runs the main looper until the condition holds (background work posts back to it). */
fun idleUntil(what: String, condition: () -> Boolean) {
    // Gives up after 10 seconds. Each round runs the looper's queued work, checks the condition,
    // then sleeps 20 ms so background threads can post more; at the deadline check throws with the
    // awaited thing's name.
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        Thread.sleep(20)
    }
}

/** Room refuses blocking calls on the main thread, which the test runs on. */
fun <T> io(block: suspend () -> T): T = runBlocking(Dispatchers.IO) { block() }

/**
 * Walks the tree depth first in child order and skips any view that isn't VISIBLE together with
 * its whole subtree.
 */
fun texts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOf(view.text.toString())
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/**
 * Finds the Material snackbar text in the window's decor view, or null when no snackbar is shown.
 */
fun snackbar(activity: Activity): String? =
    activity.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

/** The shop server stand-in on a data file of the test's, with the app's settings pointing at it. */
class Shop : Closeable {
    // Port 0 lets the system choose a free port, which port() then reports.
    val server: ShopServer = ShopServer.start(File.createTempFile("shop", ".json").apply { writeText(DATA) }.toPath(), 0)
    val address = "http://127.0.0.1:${server.port()}"

    // The default key equals the data's apiKey; pass another key to get refused calls.
    fun saveSettings(apiKey: String = KEY) = io { app().personRepository.addPerson(1, apiKey, address, "500600700") }

    // Reads back the entries stored for one posting kind. HttpURLConnection's getInputStream
    // throws if the server answers with an error status.
    fun posted(kind: String): JSONArray {
        val connection = URL("$address/api/$kind").openConnection()
        connection.setRequestProperty("X-Api-Key", KEY)
        return JSONArray(connection.getInputStream().bufferedReader().readText())
    }

    override fun close() = server.stop()

    companion object {
        const val KEY = "test-key"
        // Number 600100200 has two orders, the later one with every detail, while 511222333 is
        // blacklisted and has one bare order.
        val DATA = """
            {"apiKey": "$KEY",
             "clients": [{"phone": "600100200", "name": "Jan", "surname": "Kowalski", "blacklisted": false},
                         {"phone": "511222333", "name": "Anna", "surname": "Nowak", "blacklisted": true}],
             "orders": [{"phone": "600100200", "id": "1042", "date": "2026-12-01 10:15:00", "status": "Wysłane",
                         "shipment_status": "W drodze", "tasks": ["Oddzwonić", "Faktura"],
                         "dispute": {"id": "Brak części", "date": "2026-12-03", "status": "Otwarty"},
                         "refund": {"id": "Z-7", "date": "2026-12-04", "status": "Przyjęty"},
                         "complaint": {"id": "R-3", "date": "2026-12-05", "status": "W toku"}},
                        {"phone": "600100200", "id": "1041", "date": "2026-11-20 09:00:00", "status": "Zrealizowane"},
                        {"phone": "511222333", "id": "77", "date": "2026-10-01 08:00:00", "status": "Nowe"}]}
        """.trimIndent()
    }
}
