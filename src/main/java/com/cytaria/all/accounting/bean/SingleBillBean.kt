package com.cytaria.all.accounting.bean

import java.io.Serializable
import java.math.BigDecimal

/**
 * One bill: the body of create/edit, a row of page.json, and the result of the edit screen.
 * billDate from the server reads "yyyy年MM月dd日"; billType 1 income, 2 expense.
 */
class SingleBillBean : Serializable {
    var id: Long = 0
    /**
     * Null until set; BigDecimal keeps the amount exact.
     */
    var billAmount: BigDecimal? = null
    var billDate: String? = null
    var billName: String? = null
    /**
     * Nullable Int, so an unset type is null rather than 0.
     */
    var billType: Int? = null
    var billTypeName: String = ""
    var remarks: String? = null
}
