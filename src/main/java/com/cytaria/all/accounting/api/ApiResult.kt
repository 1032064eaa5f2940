/*
 * Wraps a server reply; apiData returns data only when code is 200.
 */
package com.cytaria.all.accounting.api

data class ApiResult<T>(
    val code: Int,
    val message: String,
    var data: T?
) {
    fun apiData(): T? {
        if (code != 200) throw ApiException(code, message)
        return data
    }
}
