package com.cytaria.all.accounting.bean

import java.io.Serializable

/** One row of the permissions list. */
class Setbean : Serializable {
    var title: String? = null
    /**
     * Resource id of the row's picture; 0 until set.
     */
    var image: Int = 0
}
