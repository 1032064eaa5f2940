package com.cytaria.all.accounting.ui.home

import com.chad.library.adapter.base.entity.SectionEntity
import com.cytaria.all.accounting.bean.HomeBillBean

/**
 * One row of the home month list: a day header (dailyBillDetail) or one of that day's bills
 * (userAccountBook).
 */
class HomeSection : SectionEntity {

    /**
     * Set only by the header constructor; bill rows keep false.
     */
    override var isHeader = false

    var dailyBillDetail: HomeBillBean.DailyBillDetail? = null

    var userAccountBook: HomeBillBean.DailyBillDetail.UserAccountBook? = null

    /**
     * isHeader is stored as passed, so false here gives a bill row that has only dailyBillDetail
     * set.
     */
    constructor(isHeader: Boolean, dailyBillDetail: HomeBillBean.DailyBillDetail) {
        this.isHeader = isHeader
        this.dailyBillDetail = dailyBillDetail
    }

    /**
     * On a bill row, isHeader stays false and dailyBillDetail stays null.
     */
    constructor(userAccountBook: HomeBillBean.DailyBillDetail.UserAccountBook) {
        this.userAccountBook = userAccountBook
    }
}
