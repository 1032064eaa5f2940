package com.cytaria.all.accounting.bean

import java.io.Serializable

/**
 * Statistics of one period: total, average, one point per sub-period and the category ranking.
 */
class BillChartBean : Serializable {
    /**
     * Amounts are decimal strings; both stay null until set.
     */
    var totalAmount: String? = null
    var averageAmount: String? = null
    var statisticsDataList: MutableList<StatisticsDataList>? = null
    var typeStatisticsList: MutableList<TypeStatisticsList>? = null

    /** One chart point. */
    class StatisticsDataList : Serializable {
        /**
         * Defaults to "0", so an unset point reads as zero on the chart.
         */
        var statisticsAmount: String = "0"
        var index: Int = 0
        var indexStartDate: String? = null
        var indexEndDate: String? = null
    }

    /** One ranking row; percentage like "37.85". */
    class TypeStatisticsList : Serializable {
        var billName: String? = null
        var totalAmount: String? = null
        var percentage: String? = null
    }
}
