package com.cytaria.all.accounting.util

/**
 * Version comparison for the update check.
 */
object AppSizeUtils {

    /**
     * True when [offered] (e.g. "1.2.10") is a newer version than [current] ("1.2.9"): the dotted
     * parts are compared as numbers from the left, a missing part counting as 0.
     */
    @JvmStatic
    fun isUpdata(current: String, offered: String): Boolean {
        val a = current.split(".").map { it.trim().toIntOrNull() ?: 0 }
        val b = offered.split(".").map { it.trim().toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(a.size, b.size)) {
            val x = a.getOrElse(i) { 0 }
            val y = b.getOrElse(i) { 0 }
            if (x != y) return y > x
        }
        return false
    }
}
