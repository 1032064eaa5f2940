package com.cytaria.all.accounting.bean

import java.io.Serializable

/**
 * One month of bills: totals (decimal strings), the neighbouring months that hold bills, and the
 * days newest first. Also the shape of a month kept on the device (LocalBillInfo).
 */
class HomeBillBean : Serializable {
    /**
     * Totals default to "0", so a month with no bills still shows zero.
     */
    var totalIncomeAmount: String = "0"
    var totalExpenditureAmount: String = "0"
    var lastMonth: String? = null
    var nextMonth: String? = null
    /**
     * Null until set, so readers must check it before iterating.
     */
    var dailyBillDetailList: MutableList<DailyBillDetail>? = null

    /** One day: "MM月dd日", "星期X", the day's totals and its entries. */
    class DailyBillDetail : Serializable {
        var id: Long = 0
        var billDate: String = ""
        var weekFlag: String = ""
        var incomeAmount: String = "0"
        var expenditureAmount: String = "0"
        var userAccountBooks: MutableList<UserAccountBook>? = null

        /** One bill; billDate is "yyyy-MM-dd", billType 1 income / 2 expense. */
        class UserAccountBook : Serializable {
            var id: Long = 0
            var dailyBillId: Long = 0
            /**
             * Amounts stay strings, so the decimal text is shown exactly as received.
             */
            var billAmount: String = "0"
            var billDate: String = ""
            var billName: String = ""
            var billType: Int = 0
            var billTypeName: String = ""
            var remarks: String = ""
        }
    }
}
