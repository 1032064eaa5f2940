/*
 * Declares a screen that only supplies its layout, while its initView and initData hooks do
 * nothing.
 */
package com.cytaria.all.accounting.ui

import android.os.Bundle

import com.cytaria.all.accounting.R
import com.cytaria.all.accounting.ui.base.BaseEasyActivity

class ManageSpaceEasyActivity : BaseEasyActivity() {
    override fun setLayoutId() = R.layout.activity_manage_space_easy
    override fun initView(savedInstanceState: Bundle?) {

    }


    override fun initData() {
    }

}
