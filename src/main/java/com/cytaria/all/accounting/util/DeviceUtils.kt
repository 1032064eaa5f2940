package com.cytaria.all.accounting.util

import android.os.Build
import java.util.UUID

object DeviceUtils {
    @JvmStatic
    fun getManufacturer(): String = Build.MANUFACTURER ?: ""

    /** An id made once per install and kept, so it stays the same across starts. */
    @JvmStatic
    fun getUniqueDeviceId(): String {
        val sp = SPUtils.getInstance("device")
        var id = sp.getString("uniqueDeviceId")
        // getString gives "" when nothing is stored, so the first call creates and saves the id.
        if (id.isEmpty()) {
            // The id is 32 hex characters with no dashes.
            id = UUID.randomUUID().toString().replace("-", "")
            sp.put("uniqueDeviceId", id)
        }
        return id
    }
}
