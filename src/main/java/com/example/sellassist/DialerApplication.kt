/*
 * Application subclass that owns a single database opened lazily on first use, and exposes one
 * lazily created repository per DAO, all backed by that same database instance.
 */
package com.example.sellassist

import android.app.Application
import com.example.sellassist.database.ContactItemRepository
import com.example.sellassist.database.HistoryItemDatabase
import com.example.sellassist.database.HistoryItemRepository
import com.example.sellassist.database.PersonItemRepository
import com.example.sellassist.database.SmsHistoryRepository
import com.example.sellassist.database.SmsItemRepository

// 应用全局单例（持有数据库/Repository）
class DialerApplication : Application() {
    // 数据库延迟初始化
    private val database by lazy { HistoryItemDatabase.getDatabase(this) }
    // Repository 单例
    val repository by lazy { HistoryItemRepository(database.historyItemDao()) }

    // 短信仓库（复用同一数据库实例）
    val smsRepository by lazy { SmsItemRepository(database.smsItemDao()) }

    // 联系人仓库
    val personRepository by lazy { PersonItemRepository(database.personItemDao()) }

    // 短信会话仓库（SMS History）
    val smsHistoryRepository by lazy { SmsHistoryRepository(database.smsHistoryItemDao()) }

    /**
     * Kotlin's default lazy is synchronized, so the database and each repository are built at most
     * once, even if several threads reach them at the same time.
     */
    val contactRepository by lazy { ContactItemRepository(database.contactItemDao()) }
}
