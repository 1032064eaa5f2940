package com.cytaria.all.accounting.ui.base

import android.os.Bundle
import androidx.lifecycle.ViewModel

/**
 * A screen with a view model: initVM() sets mViewModel before initView, and startObserve() runs
 * once the screen is set up.
 */
abstract class BaseVMEasyActivity<VM : ViewModel> : BaseEasyActivity() {

    lateinit var mViewModel: VM

    abstract fun initVM(): VM

    abstract fun startObserve()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate, since initView and initData run inside it and may read
        // mViewModel.
        mViewModel = initVM()
        super.onCreate(savedInstanceState)
        startObserve()
    }
}
