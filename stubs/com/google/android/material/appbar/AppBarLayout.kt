// Stand-in for Material Components' AppBarLayout (com.google.android.material:material), which is
// not served here. Only SmartRefreshLayout names it (its android.support.design name, rewritten by
// tools/Jetify.java), to follow an app bar inside a CoordinatorLayout; the app has none. Called
// members only: an app bar that stays put, so its listeners always hear offset 0.
package com.google.android.material.appbar

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

class AppBarLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    interface OnOffsetChangedListener {
        fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int)
    }

    private val listeners = mutableListOf<OnOffsetChangedListener>()

    fun addOnOffsetChangedListener(listener: OnOffsetChangedListener) {
        listeners.add(listener)
        listener.onOffsetChanged(this, 0)
    }
}
