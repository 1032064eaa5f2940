package com.cytaria.all.accounting.util

import com.cytaria.all.accounting.bean.base.ResultData
import kotlinx.coroutines.CancellationException

/**
 * Runs a request and gives back its ResultData; a thrown exception (no network, bad reply)
 * becomes ResultData.Error instead of reaching the caller.
 */
suspend fun <T : Any> safeApiCall(call: suspend () -> ResultData<T>): ResultData<T> {
    return try {
        call()
    } catch (e: CancellationException) {
        // Cancellation is rethrown so a cancelled coroutine stops instead of becoming an Error
        // result.
        throw e
    } catch (e: Exception) {
        ResultData.Error(e)
    }
}
