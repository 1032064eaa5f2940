/*
 * Sets Glide's app-wide default request options: the decode format is chosen by whether the device
 * reports low RAM, and hardware bitmaps are disallowed. applyOptions picks the format and passes
 * it to applyDecodeFormat, which stores the options in the builder.
 */
package com.cytaria.all.accounting.app

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions

@GlideModule
class MyGlideModule : AppGlideModule() {
    @SuppressLint("CheckResult")
    override fun applyOptions(context: Context, builder: GlideBuilder) {
        val requestOptions = RequestOptions()

        //根据设备配置，来判断使用RGB_565格式，还是ARGB_8888格式
        val activityManager = context
            .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Low-RAM devices get RGB_565 at two bytes per pixel, against four for ARGB_8888, which
        // halves bitmap memory.
        applyDecodeFormat(
            requestOptions,
            if (activityManager.isLowRamDevice) DecodeFormat.PREFER_RGB_565 else DecodeFormat.PREFER_ARGB_8888,
            builder
        )
    }

    @SuppressLint("CheckResult")
    fun applyDecodeFormat(
        requestOptions: RequestOptions,
        format: DecodeFormat,
        builder: GlideBuilder
    ) {
        requestOptions.format(format)
        requestOptions.disallowHardwareConfig()
        builder.setDefaultRequestOptions(requestOptions)
    }

    /**
     * Returning false makes Glide skip scanning the manifest for legacy modules.
     */
    override fun isManifestParsingEnabled(): Boolean {
        return false
    }
}
