// Stand-in for Umeng analytics' MobclickAgent (com.umeng.umsdk:common), an analytics service that
// is not served here: it sends nothing and only records the calls. Called members only.
package com.umeng.analytics

import android.content.Context
import java.util.Collections

object MobclickAgent {
    enum class PageMode { AUTO, MANUAL, LEGACY_AUTO, LEGACY_MANUAL }

    /** Event ids in the order they were reported. */
    @JvmStatic
    val events: MutableList<String> = Collections.synchronizedList(ArrayList())

    @JvmStatic
    var pageMode: PageMode? = null
        private set

    @JvmStatic
    fun onEvent(context: Context?, eventId: String) {
        events.add(eventId)
    }

    @JvmStatic
    fun setPageCollectionMode(mode: PageMode) {
        pageMode = mode
    }
}
