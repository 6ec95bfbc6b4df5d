/*
 * Room table of contacts that holds only a generated id. The repository exposes a query of every
 * row as a flow that emits again whenever the table changes.
 */
package com.example.sellassist.database

import androidx.room.Dao
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Entity(tableName = "contact_item")
data class ContactItem(
    @PrimaryKey(autoGenerate = true) var id: Int = 0,
)

@Dao
interface ContactItemDao {
    @Query("SELECT * FROM contact_item")
    fun getAll(): Flow<List<ContactItem>>
}

class ContactItemRepository(contactItemDao: ContactItemDao) {
    val allContactsInfo: Flow<List<ContactItem>> = contactItemDao.getAll()
}
