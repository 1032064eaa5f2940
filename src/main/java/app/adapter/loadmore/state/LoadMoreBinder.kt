/*
 * Holds an optional BaseQuickAdapter reference, null until assigned.
 */
package app.adapter.loadmore.state

import com.chad.library.adapter.base.BaseQuickAdapter

open class LoadMoreBinder {
    var owner: BaseQuickAdapter<*, *>? = null
}
