/*
 * Each file name maps to one cached SPUtils instance; getters return fixed defaults for missing
 * keys ("" , false, -1), and every write goes through apply.
 */
package com.cytaria.all.accounting.util

import android.content.Context
import android.content.SharedPreferences
import com.cytaria.all.accounting.app.EasyApplication

/**
 * Key/value store over one SharedPreferences file per name ("spUtils" when no name is given).
 */
class SPUtils private constructor(private val name: String) {

    // Looked up on each use, so it always belongs to the running application.
    private val sp: SharedPreferences
        get() = EasyApplication.CONTEXT.getSharedPreferences(name, Context.MODE_PRIVATE)

    /**
     * apply writes to disk asynchronously; later reads see the new value at once, but a crash
     * right after can lose it.
     */
    fun put(key: String, value: String?) = sp.edit().putString(key, value).apply()

    fun put(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()

    fun put(key: String, value: Int) = sp.edit().putInt(key, value).apply()

    fun put(key: String, value: Long) = sp.edit().putLong(key, value).apply()

    fun getString(key: String): String = getString(key, "")

    /**
     * Passing a null value to put removes the key, so reading it back gives defaultValue.
     */
    fun getString(key: String, defaultValue: String): String = sp.getString(key, defaultValue) ?: defaultValue

    fun getBoolean(key: String): Boolean = getBoolean(key, false)

    fun getBoolean(key: String, defaultValue: Boolean): Boolean = sp.getBoolean(key, defaultValue)

    /**
     * -1 marks a missing int or long, so a stored -1 reads the same as no value.
     */
    fun getInt(key: String, defaultValue: Int = -1): Int = sp.getInt(key, defaultValue)

    fun getLong(key: String, defaultValue: Long = -1L): Long = sp.getLong(key, defaultValue)

    fun remove(key: String) = sp.edit().remove(key).apply()

    fun clear() = sp.edit().clear().apply()

    companion object {
        // Only touched inside the synchronized getInstance.
        private val instances = HashMap<String, SPUtils>()

        @JvmStatic
        fun getInstance(): SPUtils = getInstance("")

        @JvmStatic
        @Synchronized
        fun getInstance(name: String): SPUtils {
            // Blank names, including the "" from the no-argument overload, all share the "spUtils"
            // file, so getInstance(" ") and getInstance() return the same object.
            val fileName = if (name.isBlank()) "spUtils" else name
            return instances.getOrPut(fileName) { SPUtils(fileName) }
        }
    }
}
