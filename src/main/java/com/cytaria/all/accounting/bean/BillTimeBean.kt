package com.cytaria.all.accounting.bean

import java.io.Serializable

/**
 * The selectable weeks, months and years of the chart screens.
 */
class BillTimeBean : Serializable {
    var weekList: MutableList<InfoBean>? = null
    var monthList: MutableList<InfoBean>? = null
    var yearList: MutableList<InfoBean>? = null

    /** One period: its index (week of year, month or year) and label such as "本周". */
    class InfoBean : Serializable {
        /**
         * Nullable Int, so an unset index is null rather than 0.
         */
        var index: Int? = null
        var indexName: String = ""
    }
}
