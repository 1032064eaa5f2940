/*
 * One day's date, weekday flag and income and expense totals, with its bills in a read-only
 * nullable list; amounts are nullable strings, and each bill keeps its own id and dailyBillId.
 */
package com.cytaria.all.accounting.bean

import java.io.Serializable

/**
 * One day of search results with its matching bills.
 */
class SearchBillBean : Serializable {
    var billDate: String? = null
    var weekFlag: String? = null
    var incomeAmount: String? = null
    var expenditureAmount: String? = null
    val userAccountBooks: List<UserAccountBook>? = null

    class UserAccountBook : Serializable {
        var id: Long = 0
        var dailyBillId: Long = 0
        var billAmount: String? = null
        var billDate: String? = null
        var billName: String? = null
        var billType: Int = 0
        var billTypeName: String = ""
        var remarks: String? = null
    }
}
