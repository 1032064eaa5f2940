/*
 * Wraps an SMS-code request as a suspend function object, which getSmsCoroutine hands to
 * safeApiCall.
 */
package app.remote.datasource

import com.cytaria.all.accounting.bean.base.ResultData

class SmsCoroutine(
    private val dataSource: RemoteDataSource,
    private val map: Map<String, Any>
) : suspend () -> ResultData<Any> {

    override suspend fun invoke(): ResultData<Any> {
        return dataSource.requestSMS(map)
    }
}
