// Stand-in for Umeng's UMConfigure (com.umeng.umsdk:common), an analytics service that is not
// served here: it sends nothing and only records the calls. Called members only.
package com.umeng.commonsdk

import android.content.Context

object UMConfigure {
    const val DEVICE_TYPE_PHONE = 1

    /** "preInit", "init" and "setProcessEvent" calls in order, e.g. "init:official". */
    @JvmStatic
    val calls: MutableList<String> = ArrayList()

    @JvmStatic
    fun preInit(context: Context, appKey: String, channel: String) {
        calls.add("preInit:$channel")
    }

    @JvmStatic
    fun init(context: Context, appKey: String, channel: String, deviceType: Int, pushSecret: String) {
        calls.add("init:$channel")
    }

    @JvmStatic
    fun setProcessEvent(enable: Boolean) {
        calls.add("setProcessEvent:$enable")
    }
}
