/*
 * Room store of sent and received SMS, with the queries behind the SMS screens. One flow gives the
 * whole log in insertion order, one gives the newest row per phone number, and one gives a single
 * number's thread in time order. Deleting by a list of numbers removes whole threads in one
 * statement.
 */
package com.example.sellassist.database

import androidx.room.Dao
import androidx.room.Entity
import androidx.room.Insert
import androidx.room.PrimaryKey
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

/**
 * One SMS sent or received; sms_date is "yyyy-MM-dd", sms_time "HH:mm:ss", type "outgoing" or
 * "incoming". Name and order fields are those the shop server gave when it was stored.
 */
@Entity(tableName = "sms_history_item")
data class SmsHistoryItem(
    @PrimaryKey(autoGenerate = true) var id: Int = 0,
    var content: String = "",
    var phone_number: String = "",
    var sms_date: String = "",
    var sms_time: String = "",
    var type: String = "",
    var name: String? = null,
    var surname: String? = null,
    var status: String? = null,
    var statusId: String? = null,
    var statusDate: String? = null,
)

@Dao
interface SmsHistoryItemDao {
    @Insert
    suspend fun insert(item: SmsHistoryItem)

    @Query("SELECT * FROM sms_history_item ORDER BY id")
    fun getAll(): Flow<List<SmsHistoryItem>>

    // The last row stored for each phone number.
    @Query("SELECT * FROM sms_history_item WHERE id IN (SELECT MAX(id) FROM sms_history_item GROUP BY phone_number)")
    fun getLatestPerPhoneNumber(): Flow<List<SmsHistoryItem>>

    /**
     * The stored formats "yyyy-MM-dd" and "HH:mm:ss" sort as text in time order. For example,
     * "2024-03-09" comes before "2024-03-10". Sorting by the id last keeps two messages from the
     * same second in insertion order.
     */
    @Query("SELECT * FROM sms_history_item WHERE phone_number = :phoneNumber ORDER BY sms_date, sms_time, id")
    fun getByPhoneNumber(phoneNumber: String): Flow<List<SmsHistoryItem>>

    /**
     * Room expands the list into one bound parameter per number and removes every row of each
     * listed number.
     */
    @Query("DELETE FROM sms_history_item WHERE phone_number IN (:phoneNumbers)")
    suspend fun deleteByPhoneNumbers(phoneNumbers: List<String>)
}

class SmsHistoryRepository(private val smsHistoryItemDao: SmsHistoryItemDao) {
    val allSmsHistoryItems: Flow<List<SmsHistoryItem>> = smsHistoryItemDao.getAll()

    val latestSmsPerPerson: Flow<List<SmsHistoryItem>> = smsHistoryItemDao.getLatestPerPhoneNumber()

    suspend fun insertSmsHistoryItem(item: SmsHistoryItem) = smsHistoryItemDao.insert(item)

    fun getSmsPerPerson(phoneNumber: String): Flow<List<SmsHistoryItem>> = smsHistoryItemDao.getByPhoneNumber(phoneNumber)

    suspend fun deleteSmsHistoryItemsByPhoneNumbers(phoneNumbers: List<String>) =
        smsHistoryItemDao.deleteByPhoneNumbers(phoneNumbers)
}
