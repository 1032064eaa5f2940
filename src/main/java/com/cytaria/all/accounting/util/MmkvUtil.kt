/*
 * Every call goes to MMKV's default instance, so keys from all callers share one namespace.
 */
package com.cytaria.all.accounting.util

import com.tencent.mmkv.MMKV

/**
 * Small wrapper over the default MMKV store (MMKV.initialize runs in EasyApplication).
 */
object MmkvUtil {

    @JvmStatic
    fun set(key: String, value: String?) {
        MMKV.defaultMMKV().encode(key, value)
    }

    @JvmStatic
    fun getString(key: String): String? = MMKV.defaultMMKV().decodeString(key)

    @JvmStatic
    fun setInt(key: String, value: Int) {
        MMKV.defaultMMKV().encode(key, value)
    }

    @JvmStatic
    fun getInt(key: String, defaultValue: Int = 0): Int = MMKV.defaultMMKV().decodeInt(key, defaultValue)
}
