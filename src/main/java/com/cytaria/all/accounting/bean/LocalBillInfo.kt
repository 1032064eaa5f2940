package com.cytaria.all.accounting.bean

import java.io.Serializable

/**
 * One month of a logged-out user's bills kept on the device (SharedPreUtils "billInfoList").
 */
class LocalBillInfo : Serializable {
    /** "yyyy-MM" */
    var date: String = ""
    /**
     * Null until set; date says which month this holds.
     */
    var homeBillBean: HomeBillBean? = null
}
