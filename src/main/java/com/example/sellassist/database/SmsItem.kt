/*
 * Room store of the predefined messages, read back in sms_id order so each message keeps its place
 * in the list.
 */
package com.example.sellassist.database

import androidx.room.Dao
import androidx.room.Entity
import androidx.room.Insert
import androidx.room.PrimaryKey
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

/**
 * A predefined message of the settings; sms_id is its place in the list.
 */
@Entity(tableName = "sms_item")
data class SmsItem(
    @PrimaryKey var sms_id: Int = 0,
    var sms_content: String = "",
)

@Dao
interface SmsItemDao {
    @Query("SELECT * FROM sms_item ORDER BY sms_id")
    fun getAll(): Flow<List<SmsItem>>

    /**
     * A plain insert aborts with a constraint error on an sms_id that already exists, so an
     * existing place is changed through update instead.
     */
    @Insert
    suspend fun insert(item: SmsItem)

    /**
     * An unknown sms_id matches no row, and the table stays as it was.
     */
    @Query("UPDATE sms_item SET sms_content = :content WHERE sms_id = :id")
    suspend fun update(id: Int, content: String)
}

class SmsItemRepository(private val smsItemDao: SmsItemDao) {
    val allSmsItems: Flow<List<SmsItem>> = smsItemDao.getAll()

    suspend fun insertSmsItem(item: SmsItem) = smsItemDao.insert(item)

    suspend fun updateSmsItem(id: Int, content: String) = smsItemDao.update(id, content)
}
