/*
 * Gives the history screen access to stored history, SMS, contact and person data, and lets it
 * read and change them. Each list is a LiveData built from a repository stream. Writes are started
 * in viewModelScope on the IO dispatcher and return at once. The person getters are suspend
 * functions that switch to IO. Because a write is not awaited, a getter called right after an
 * update may run before that write has finished.
 */
package com.example.sellassist.ui.history

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.example.sellassist.database.ContactItem
import com.example.sellassist.database.ContactItemRepository
import com.example.sellassist.database.HistoryItem
import com.example.sellassist.database.HistoryItemRepository
import com.example.sellassist.database.PersonItem
import com.example.sellassist.database.PersonItemRepository
import com.example.sellassist.database.SmsItem
import com.example.sellassist.database.SmsItemRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HomeViewModel(private val repository: HistoryItemRepository, private val smsItemRepository: SmsItemRepository, private val personItemRepository: PersonItemRepository, private val contactItemRepository: ContactItemRepository) : ViewModel() {


    /**
     * Callers post to this list and observe it; nothing in this class sets its value.
     */
    var history_data : MutableLiveData<List<HistoryData>> = MutableLiveData()

    /**
     * asLiveData collects the repository stream while this LiveData has active observers, so each
     * time the stream emits a new list, observers receive it.
     */
    var historyItems: LiveData<List<HistoryItem>> = repository.allHistoryItems.asLiveData()

    var smsList: LiveData<List<SmsItem>> = smsItemRepository.allSmsItems.asLiveData()

    var personInfo: LiveData<List<PersonItem>> = personItemRepository.personInfo.asLiveData()

    var contactList: LiveData<List<ContactItem>> = contactItemRepository.allContactsInfo.asLiveData()

    fun updateSms(smsId: Int, smsContent: String) {
        // Runs without waiting and gives the caller no completion signal; if the ViewModel is
        // cleared first, the write is cancelled along with viewModelScope.
        viewModelScope.launch(Dispatchers.IO) {
            smsItemRepository.updateSmsItem(smsId, smsContent)
        }
    }

    fun addSms(smsId: Int, smsContent: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // Only sms_id and sms_content are set here; every other SmsItem field keeps its
            // default.
            val smsItem = SmsItem()
            smsItem.sms_id = smsId
            smsItem.sms_content = smsContent
            smsItemRepository.insertSmsItem(smsItem)
        }
    }

    fun updatePhoneNumber(phoneNumber: String) {
        viewModelScope.launch(Dispatchers.IO) {
            //always the first one
            personItemRepository.updatePhoneNumber( 1,phoneNumber)
        }
    }

    /**
     * Suspends the caller while the read runs on IO; toString turns the result into text, so a
     * null result would come back as the string "null".
     */
    suspend fun getPhoneNumber(): String  = withContext(Dispatchers.IO){
        val phoneNumber =  personItemRepository.getPhoneNumber().toString()
        Log.d("ApiActivity", "phoneNumber got view in: $phoneNumber")
        return@withContext phoneNumber
    }

    fun updateApiKey(apiKey: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // Like the phone number and address updates, this targets the person row with id 1.
            personItemRepository.updateApiKey(1, apiKey)
        }
    }

    suspend fun getApiKey():String = withContext(Dispatchers.IO) {
        Log.d("ApiActivity", "Start get api key in homeViewModel")
        val apiKey = personItemRepository.getApiKey().toString()
        Log.d("ApiActivity", "API key got view in homeViewModel")
        return@withContext apiKey
    }

    fun updateAddress(address: String) {
        viewModelScope.launch(Dispatchers.IO) {
            personItemRepository.updateAddress(1, address)
        }
    }

    suspend fun getAddress():String = withContext(Dispatchers.IO) {
        val address = personItemRepository.getAddress().toString()
        Log.d("ApiActivity", "Address got view in: $address")
        return@withContext address
    }

    fun addPerson(apiKey: String, address: String, phoneNumber: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // Passes id 0 together with all three values at once, whereas each update method
            // changes one field of the row with id 1.
            personItemRepository.addPerson(0, apiKey, address, phoneNumber)
        }
    }


}
