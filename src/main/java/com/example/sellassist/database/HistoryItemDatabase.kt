/*
 * Room database that owns every local table: call history, SMS templates, the settings person,
 * contacts and SMS history. Each table is reached through its own DAO.
 */
package com.example.sellassist.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * The builder below adds no migrations. Raising this version after changing an entity also needs a
 * migration added there.
 */
@Database(
    entities = [HistoryItem::class, SmsItem::class, PersonItem::class, ContactItem::class, SmsHistoryItem::class],
    version = 1,
    exportSchema = false,
)
abstract class HistoryItemDatabase : RoomDatabase() {
    abstract fun historyItemDao(): HistoryItemDao
    abstract fun smsItemDao(): SmsItemDao
    abstract fun personItemDao(): PersonItemDao
    abstract fun smsHistoryItemDao(): SmsHistoryItemDao
    abstract fun contactItemDao(): ContactItemDao

    companion object {
        /**
         * Opens the app's database. DialerApplication calls it once and holds the instance that every
         * repository shares.
         */
        fun getDatabase(context: Context): HistoryItemDatabase =
            Room.databaseBuilder(context.applicationContext, HistoryItemDatabase::class.java, "history_item_database")
                .build()
    }
}
