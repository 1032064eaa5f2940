/*
 * Repository for the login flow. Requesting an SMS and logging in each wrap a coroutine object
 * around the shared RemoteDataSource and the caller's parameter map, then run it through
 * safeApiCall.
 */
package app.repository

import app.remote.datasource.LoginCoroutine
import app.remote.datasource.RemoteDataSource
import app.remote.datasource.SmsCoroutine
import com.cytaria.all.accounting.bean.UserBean
import com.cytaria.all.accounting.bean.base.ResultData
import com.cytaria.all.accounting.util.safeApiCall

class LoginRepository(private val loginRemoteDataSource: RemoteDataSource) {
    suspend fun getSMS(map: Map<String, Any>): ResultData<Any> = safeApiCall(SmsCoroutine(loginRemoteDataSource, map))

    suspend fun login(map: Map<String, Any>): ResultData<UserBean> = safeApiCall(LoginCoroutine(loginRemoteDataSource, map))

}
