package com.example.sellassist.ui.sms

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.example.sellassist.database.SmsHistoryItem
import com.example.sellassist.database.SmsHistoryRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

class SmsViewModel(private val repository: SmsHistoryRepository) : ViewModel() {
    val history_sms_list: LiveData<List<SmsHistoryItem>> = repository.allSmsHistoryItems.asLiveData()

    val latestSmsPerPerson: LiveData<List<SmsHistoryItem>> = repository.latestSmsPerPerson.asLiveData()

    /** The conversation that getSmsPerPersonHistory chose, oldest first. */
    lateinit var smsHistory: Flow<List<SmsHistoryItem>>

    fun getSmsPerPersonHistory(phoneNumber: String) {
        smsHistory = repository.getSmsPerPerson(phoneNumber)
    }

    fun deleteSmsHistoryItemsByPhoneNumbers(phoneNumbers: List<String>) {
        viewModelScope.launch(Dispatchers.IO) {
            repository.deleteSmsHistoryItemsByPhoneNumbers(phoneNumbers)
        }
    }
}

class SmsItemModelFactory(private val repository: SmsHistoryRepository) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(SmsViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return SmsViewModel(repository) as T
        }
        throw IllegalArgumentException("Unknown class for View Model")
    }
}
