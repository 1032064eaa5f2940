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
    fun isUpdate(current: String, offered: String): Boolean {
        // Parts that are not numbers, such as "beta", count as 0.
        val currentParts = current.split(".").map { it.trim().toIntOrNull() ?: 0 }
        val offeredParts = offered.split(".").map { it.trim().toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(currentParts.size, offeredParts.size)) {
            val currentPart = currentParts.getOrElse(i) { 0 }
            val offeredPart = offeredParts.getOrElse(i) { 0 }
            // The first differing part decides. For example, 10 > 9 makes "1.2.10" newer, which
            // plain string order would not.
            if (currentPart != offeredPart) return offeredPart > currentPart
        }
        // Equal versions, including "1.2" and "1.2.0", are not an update.
        return false
    }
}
