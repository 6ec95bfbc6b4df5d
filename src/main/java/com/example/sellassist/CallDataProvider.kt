/*
 * Shares the caller number and call time as process-wide LiveData that observers watch for
 * updates.
 */
package com.example.sellassist

import androidx.lifecycle.MutableLiveData

object CallDataProvider {
    val callTime=MutableLiveData<Long>(0L)
    val phoneNumber=MutableLiveData<String>("")
    //数据读取方法
    fun getCallerNumber():String?{
        return phoneNumber.value
    }
    //数据更新方法
    fun updateCallerNumber(number:String){
        // postValue applies the value later on the main thread, so an immediate getter call may
        // still return the old value.
        phoneNumber.postValue(number)
    }

    fun getCurrentTime():Long?{
        return callTime.value
    }
    fun updateTime(newValue:Long){
        callTime.postValue(newValue)
    }
}
