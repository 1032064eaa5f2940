package com.cytaria.all.accounting.api

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds every entry of the common header map (brand, reqtime, token, channel, ...) to each request.
 */
class HttpCommonInterceptor(private val headParams: Map<String, Any>) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        // header() replaces any same-named header already on the request; each value goes through
        // toString().
        for ((key, value) in headParams) {
            builder.header(key, value.toString())
        }
        return chain.proceed(builder.build())
    }
}
