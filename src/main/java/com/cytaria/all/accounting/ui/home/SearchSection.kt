/*
 * One row of the search list, either a header holding a SearchBillBean or an entry holding one of
 * its account books.
 */
package com.cytaria.all.accounting.ui.home

import com.cytaria.all.accounting.bean.SearchBillBean

import com.chad.library.adapter.base.entity.SectionEntity

/**
 *查询数据分组,用来放查询后的数据
 */
class SearchSection : SectionEntity {

    override var isHeader = false

    var searchBillBean : SearchBillBean? = null

    var userAccountBook : SearchBillBean.UserAccountBook? = null

    constructor(isHeader:Boolean,searchBillBean : SearchBillBean){
        this.isHeader = isHeader
        this.searchBillBean = searchBillBean
    }

    constructor(userAccountBook : SearchBillBean.UserAccountBook){
        this.userAccountBook = userAccountBook
    }

    /**
     * -99 marks headers and -100 entries; the one-argument constructor leaves isHeader false, so
     * its rows get -100.
     */
    override val itemType: Int
        get() = if (isHeader) -99 else -100


}
