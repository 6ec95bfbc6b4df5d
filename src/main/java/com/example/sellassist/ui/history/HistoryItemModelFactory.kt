/*
 * Builds the view model for the history screen from four repositories passed in by the caller.
 * create returns a HomeViewModel, built with the repositories in constructor order, whenever the
 * requested class is HomeViewModel or one of its supertypes. It throws IllegalArgumentException
 * for any other class.
 */
package com.example.sellassist.ui.history

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.example.sellassist.database.ContactItemRepository
import com.example.sellassist.database.HistoryItemRepository
import com.example.sellassist.database.PersonItemRepository
import com.example.sellassist.database.SmsItemRepository

class HistoryItemModelFactory (
    private val repository: HistoryItemRepository,
    private val smsItemRepository: SmsItemRepository,
    private val personItemRepository: PersonItemRepository,
    private val contactItemRepository: ContactItemRepository
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(HomeViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return HomeViewModel(repository, smsItemRepository, personItemRepository, contactItemRepository) as T
        }
        throw IllegalArgumentException("Unknown class for View Model")
    }
}
