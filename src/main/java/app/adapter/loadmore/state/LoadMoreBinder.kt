package app.adapter.loadmore.state

import f.t.a.n_2

/**
 * Holds an optional owner; it stays null until something assigns it.
 */
open class LoadMoreBinder {
    var owner: n_2? = null
}
