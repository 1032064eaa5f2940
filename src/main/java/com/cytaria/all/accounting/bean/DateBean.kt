package com.cytaria.all.accounting.bean

import java.io.Serializable

/**
 * The bills of a date range, for the CSV export.
 */
class DateBean : ArrayList<DateBean.Item>() {
    class Item : Serializable {
        /**
         * Defaults to "0", so an unset amount reads as zero in the export.
         */
        var billAmount: String = "0"
        var billDate: String? = null
        var billName: String? = null
        var billType: Int = 0
        var billTypeName: String? = null
        var remarks: String? = null
    }
}
