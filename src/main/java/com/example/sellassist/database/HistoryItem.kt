package com.example.sellassist.database

import androidx.room.Dao
import androidx.room.Entity
import androidx.room.Insert
import androidx.room.PrimaryKey
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

/**
 * One row of the local call history. do_call is true for an outgoing call, do_answer for a connected
 * one; call_date is "dd-MM-yyyy HH:mm".
 */
@Entity(tableName = "history_item")
data class HistoryItem(
    @PrimaryKey(autoGenerate = true) var id: Int = 0,
    var phone_number: String = "",
    var call_time: String = "",
    var do_call: Boolean = false,
    var do_answer: Boolean = false,
    var call_date: String = "",
    var status: String = "",
    var statusId: String = "",
    var statusDate: String = "",
    var name: String = "",
    var surname: String = "",
)

@Dao
interface HistoryItemDao {
    // The newest row first.
    @Query("SELECT * FROM history_item ORDER BY id DESC")
    fun getAll(): Flow<List<HistoryItem>>

    @Insert
    suspend fun insert(item: HistoryItem)
}

class HistoryItemRepository(private val historyItemDao: HistoryItemDao) {
    val allHistoryItems: Flow<List<HistoryItem>> = historyItemDao.getAll()

    suspend fun insertHistoryItem(item: HistoryItem) = historyItemDao.insert(item)
}
