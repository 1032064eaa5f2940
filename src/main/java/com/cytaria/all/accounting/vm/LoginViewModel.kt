package com.cytaria.all.accounting.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.repository.LoginRepository
import com.cytaria.all.accounting.bean.UserBean
import com.cytaria.all.accounting.bean.base.ResultData
import kotlinx.coroutines.launch

/**
 * Phone + SMS login. The data source already toasts the server's answers; a successful login
 * posts the user to loginResult.
 */
class LoginViewModel(private val repository: LoginRepository) : ViewModel() {

    val loginResult = MutableLiveData<UserBean?>()

    /** Sends an SMS code to map["phoneNumber"]. */
    fun getSmsCode(map: MutableMap<String, Any?>) {
        // Null values are dropped so the repository gets a Map<String, Any>.
        viewModelScope.launch { repository.getSMS(withoutNulls(map)) }
    }

    /** The same SMS request as getSmsCode (the SMS screen's name for it). */
    fun sendCode(map: HashMap<String, String>) {
        viewModelScope.launch { repository.getSMS(map) }
    }

    /** Logs in with map["phoneNumber"] and map["code"]. */
    fun login(map: MutableMap<String, Any?>) {
        viewModelScope.launch {
            val result = repository.login(withoutNulls(map))
            // Only a success posts; a failure leaves loginResult as it was.
            if (result is ResultData.Success) {
                loginResult.value = result.data
            }
        }
    }

    /**
     * The cast holds because every null value has been filtered out; filterValues builds a new
     * map, so the caller's map is untouched.
     */
    @Suppress("UNCHECKED_CAST")
    private fun withoutNulls(map: Map<String, Any?>): Map<String, Any> =
        map.filterValues { it != null } as Map<String, Any>
}
