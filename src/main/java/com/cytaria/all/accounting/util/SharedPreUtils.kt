package com.cytaria.all.accounting.util

import android.content.Context
import android.content.SharedPreferences
import com.cytaria.all.accounting.app.EasyApplication
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Typed params and Gson lists in one SharedPreferences file ("share_data"). Lists come back as
 * the element type the caller names: getDataList<LocalBillInfo>("billInfoList").
 */
class SharedPreUtils private constructor() {

    // Looked up on each use, so it always belongs to the running application.
    private val sp: SharedPreferences
        get() = EasyApplication.CONTEXT.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    private val gson = Gson()

    /** Stores a String, Int, Long, Float or Boolean; anything else is stored as its JSON text. */
    fun setParam(key: String, value: Any?) {
        val editor = sp.edit()
        when (value) {
            // A null value removes the key.
            null -> editor.remove(key)
            is String -> editor.putString(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            is Boolean -> editor.putBoolean(key, value)
            else -> editor.putString(key, gson.toJson(value))
        }
        editor.apply()
    }

    /** Reads the value of the default's type; the default when nothing is stored. */
    fun getParam(key: String, defaultValue: Any): Any {
        // The getter is chosen by the default's type. A value stored under another type makes the
        // SharedPreferences getter throw ClassCastException.
        return when (defaultValue) {
            is String -> sp.getString(key, defaultValue) ?: defaultValue
            is Int -> sp.getInt(key, defaultValue)
            is Long -> sp.getLong(key, defaultValue)
            is Float -> sp.getFloat(key, defaultValue)
            is Boolean -> sp.getBoolean(key, defaultValue)
            else -> sp.getString(key, null) ?: defaultValue
        }
    }

    fun <T> setDataList(key: String, list: List<T>?) {
        // A null list is stored as "[]", so getDataList then returns an empty list, not null.
        sp.edit().putString(key, gson.toJson(list ?: emptyList<T>())).apply()
    }

    /** The stored list with elements of type T, or null when nothing is stored under key. */
    inline fun <reified T> getDataList(key: String): MutableList<T>? =
        getDataList(key, T::class.java)

    fun <T> getDataList(key: String, clazz: Class<T>): MutableList<T>? {
        val json = sp.getString(key, null) ?: return null
        // The parameterized type makes Gson build T elements instead of generic maps.
        val type = TypeToken.getParameterized(ArrayList::class.java, clazz).type
        return gson.fromJson<ArrayList<T>>(json, type)
    }

    fun remove(key: String) = sp.edit().remove(key).apply()

    /** Wipes every param and list of this store (including bills kept on the device). */
    fun clearAllData() = sp.edit().clear().apply()

    companion object {
        const val FILE_NAME = "share_data"

        @Volatile
        private var instance: SharedPreUtils? = null

        @JvmStatic
        fun getInstance(): SharedPreUtils =
            instance ?: synchronized(this) { instance ?: SharedPreUtils().also { instance = it } }
    }
}
