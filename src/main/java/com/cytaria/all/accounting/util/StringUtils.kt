/*
 * Returns true for a null or zero-length character sequence, otherwise false.
 */
package com.cytaria.all.accounting.util

object StringUtils {
    @JvmStatic
    fun isEmpty(s: CharSequence?): Boolean = s == null || s.isEmpty()
}
