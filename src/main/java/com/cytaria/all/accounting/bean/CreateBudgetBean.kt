/*
 * Budget fields sent on save; id stays null when BudgetEasyActivity creates one.
 */
package com.cytaria.all.accounting.bean

import java.io.Serializable

class CreateBudgetBean : Serializable {
    var id: Long? = null
    var budgetName: String? = null
    var budgetAmount: String? = null
    var yearMonthPeriod: String? = null
}
