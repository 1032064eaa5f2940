package com.cytaria.all.accounting.bean

import java.io.Serializable

/** One budget card of a month. budgetBalancePercentage reads like "45.6%". */
class BudgetBean : Serializable {
    var id: Long = 0
    var budgetName: String? = null
    var budgetAmount: String? = null
    var expendAmount: String? = null
    var budgetBalanceAmount: String? = null
    var budgetBalancePercentage: String? = null
    /**
     * Nullable Boolean, so an unset flag stays null instead of reading as false.
     */
    var overspendingFlag: Boolean? = null
}
