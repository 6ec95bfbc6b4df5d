/*
 * Stores the user's shop settings as Room rows keyed by id and gives blocking access to them.
 * Saving writes the whole row. Each update changes one column of the given id. The single-value
 * getters read the row with the lowest id, so they return null before anything is saved.
 */
package com.example.sellassist.database

import androidx.room.Dao
import androidx.room.Entity
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.PrimaryKey
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

/**
 * The user's shop settings. One person is stored, as row 1, which the view model's updates name.
 */
@Entity(tableName = "person_item")
data class PersonItem(
    @PrimaryKey var id: Int = 1,
    var api_key: String = "",
    var address: String = "",
    var phone_number: String = "",
)

@Dao
interface PersonItemDao {
    @Query("SELECT * FROM person_item ORDER BY id")
    fun getAll(): Flow<List<PersonItem>>

    /**
     * REPLACE removes a row with the same id before inserting, so saving twice under one id leaves
     * one row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(item: PersonItem)

    /**
     * When the id has no row, the update touches nothing, so a person must have been saved first.
     * The same holds for the two updates below.
     */
    @Query("UPDATE person_item SET api_key = :apiKey WHERE id = :id")
    fun updateApiKey(id: Int, apiKey: String)

    @Query("UPDATE person_item SET address = :address WHERE id = :id")
    fun updateAddress(id: Int, address: String)

    @Query("UPDATE person_item SET phone_number = :phoneNumber WHERE id = :id")
    fun updatePhoneNumber(id: Int, phoneNumber: String)

    @Query("SELECT api_key FROM person_item ORDER BY id LIMIT 1")
    fun getApiKey(): String?

    @Query("SELECT address FROM person_item ORDER BY id LIMIT 1")
    fun getAddress(): String?

    @Query("SELECT phone_number FROM person_item ORDER BY id LIMIT 1")
    fun getPhoneNumber(): String?
}

/**
 * Reads and writes block: callers run them off the main thread.
 */
class PersonItemRepository(private val personItemDao: PersonItemDao) {
    /**
     * Emits again whenever person_item changes, unlike the one-shot getters. The repository's save
     * passes the id through maxOf(id, 1), so an id of 0 or -3 is stored as row 1, while 5 stays 5.
     */
    val personInfo: Flow<List<PersonItem>> = personItemDao.getAll()

    // Saving again replaces the one stored person, whatever id the caller passes.
    fun addPerson(id: Int, apiKey: String, address: String, phoneNumber: String) =
        personItemDao.insert(PersonItem(maxOf(id, 1), apiKey, address, phoneNumber))

    fun updateApiKey(id: Int, apiKey: String) = personItemDao.updateApiKey(id, apiKey)

    fun updateAddress(id: Int, address: String) = personItemDao.updateAddress(id, address)

    fun updatePhoneNumber(id: Int, phoneNumber: String) = personItemDao.updatePhoneNumber(id, phoneNumber)

    fun getApiKey(): String? = personItemDao.getApiKey()

    fun getAddress(): String? = personItemDao.getAddress()

    fun getPhoneNumber(): String? = personItemDao.getPhoneNumber()
}
