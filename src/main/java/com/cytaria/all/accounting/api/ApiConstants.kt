package com.cytaria.all.accounting.api

/**
 * Host type id accepted by getHost; any other value makes getHost throw.
 */
const val NEW_URL = 1

const val IS_DEBUG = false

const val debugUrl = "https://app-api.accounting.example/"

const val newUrl = "https://app-api.accounting.example/"

// An unknown host type leaves host uninitialized and throws on access
fun getHost(hostType: Int): String {
    lateinit var host: String
    when (hostType) {
        NEW_URL -> host = System.getProperty("accounting.api.host") ?: newUrl
    }
    return host
}
