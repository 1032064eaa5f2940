/*
 * Looks up the installed app's version name through the application context's package manager.
 */
package com.cytaria.all.accounting.util

import com.cytaria.all.accounting.app.EasyApplication

object AppUtils {
    /** versionName of the installed app ("" when unknown). */
    @JvmStatic
    fun getAppVersionName(): String {
        val context = EasyApplication.CONTEXT
        return try {
            // getPackageInfo throws when the package is not found; the catch turns that into ""
            // too.
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: Exception) {
            ""
        }
    }
}
