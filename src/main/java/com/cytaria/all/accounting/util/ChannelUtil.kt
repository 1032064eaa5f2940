/*
 * Reads the distribution channel from the app's manifest meta-data, falling back to one fixed
 * name.
 */
package com.cytaria.all.accounting.util

import android.content.Context
import android.content.pm.PackageManager

object ChannelUtil {
    private const val DEFAULT_CHANNEL = "official"

    /** The distribution channel from the manifest meta-data UMENG_CHANNEL, else "official". */
    @JvmStatic
    fun getChannel(context: Context): String {
        return try {
            val info = context.packageManager
                .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            // toString covers a value the manifest stores as a number; an empty value also falls
            // back to DEFAULT_CHANNEL.
            info.metaData?.get("UMENG_CHANNEL")?.toString()?.takeIf { it.isNotEmpty() } ?: DEFAULT_CHANNEL
        } catch (e: Exception) {
            DEFAULT_CHANNEL
        }
    }
}
