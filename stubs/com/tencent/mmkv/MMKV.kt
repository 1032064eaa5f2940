// Stand-in for MMKV (com.tencent:mmkv): its native library cannot load on the JVM host. Keeps the
// values for real, in the application's SharedPreferences file "mmkv". Called members only.
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences

class MMKV private constructor() {

    private val prefs: SharedPreferences
        get() = (context ?: throw IllegalStateException("You should Call MMKV.initialize() first."))
            .getSharedPreferences("mmkv", Context.MODE_PRIVATE)

    fun encode(key: String, value: String?): Boolean {
        // Always returns true, and apply() writes later; MMKV returns whether its write succeeded.
        prefs.edit().putString(key, value).apply()
        return true
    }

    fun encode(key: String, value: Int): Boolean {
        prefs.edit().putInt(key, value).apply()
        return true
    }

    fun decodeString(key: String): String? = prefs.getString(key, null)

    fun decodeInt(key: String, defaultValue: Int): Int = prefs.getInt(key, defaultValue)

    fun getInt(key: String, defValue: Int): Int = prefs.getInt(key, defValue)

    companion object {
        private var context: Context? = null
        private val default = MMKV()

        /** Returns the root directory, as the library does. */
        @JvmStatic
        fun initialize(context: Context): String {
            this.context = context.applicationContext
            return context.filesDir.absolutePath + "/mmkv"
        }

        @JvmStatic
        fun defaultMMKV(): MMKV {
            if (context == null) throw IllegalStateException("You should Call MMKV.initialize() first.")
            return default
        }
    }
}
