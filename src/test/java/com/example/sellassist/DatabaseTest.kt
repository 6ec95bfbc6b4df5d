/*
 * Checks the SMS and person repositories against the app's database. Conversations keep only each
 * number's latest SMS, one number's thread lists oldest first, and deleting a number removes all
 * its messages. Adding a person twice still leaves a single stored row.
 */
package com.example.sellassist

import com.example.sellassist.database.SmsHistoryItem
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DatabaseTest {
    private val sms = app().smsHistoryRepository

    /**
     * Puts number and time into the content so each row can be told apart by content alone; every
     * row shares one date, so only the time orders them.
     */
    private fun store(number: String, time: String) = io {
        sms.insertSmsHistoryItem(SmsHistoryItem(content = "$number $time", phone_number = number, sms_date = "2026-12-10", sms_time = time))
    }

    @Test
    fun conversationsAreTheLatestSmsOfEachNumberAndDeletingANumberRemovesItsWholeConversation() {
        store("600100200", "08:00:00")
        store("511222333", "09:00:00")
        store("600100200", "10:00:00")
        // 600100200 has SMS at 08:00 and 10:00, so only the 10:00 one stands for that number here.
        assertEquals(setOf("600100200 10:00:00", "511222333 09:00:00"), io { sms.latestSmsPerPerson.first() }.map { it.content }.toSet())
        // The thread is expected in ascending time order: 08:00 before 10:00.
        assertEquals(listOf("08:00:00", "10:00:00"), io { sms.getSmsPerPerson("600100200").first() }.map { it.sms_time })

        io { sms.deleteSmsHistoryItemsByPhoneNumbers(listOf("600100200")) }
        assertEquals(listOf("511222333"), io { sms.allSmsHistoryItems.first() }.map { it.phone_number })
    }

    @Test
    fun onePersonIsStoredAndHoldsWhatWasSavedLast() {
        val persons = app().personRepository
        io { persons.addPerson(0, "key-1", "http://a", "500600700") }
        io { persons.addPerson(0, "key-2", "http://b", "500600701") }
        // Targets row 1, which must be the single row kept after the second add.
        io { persons.updateAddress(1, "http://c") }
        val stored = io { persons.personInfo.first() }
        // One row is left: key and phone from the second add, address from the update.
        assertEquals(listOf(listOf("key-2", "http://c", "500600701")), stored.map { listOf(it.api_key, it.address, it.phone_number) })
    }
}
