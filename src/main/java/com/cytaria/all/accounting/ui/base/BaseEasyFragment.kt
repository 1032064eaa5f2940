/*
 * initView and initData run from onViewCreated, so the view inflated in onCreateView already
 * exists and can be looked up when they run. The layout is inflated unattached, with the container
 * giving only layout params. One progress dialog is made on first show and reused, and the user
 * can't cancel it.
 */
package com.cytaria.all.accounting.ui.base

import android.app.ProgressDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

/**
 * Base of the app's fragments: inflates setLayoutResId(), then runs initView and initData once the
 * view exists.
 */
abstract class BaseEasyFragment : Fragment() {

    private var progressDialog: ProgressDialog? = null

    abstract fun setLayoutResId(): Int

    abstract fun initView()

    abstract fun initData()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(setLayoutResId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
    }

    fun showProgressDialog(@StringRes resId: Int) {
        // requireContext throws when the fragment isn't attached, so call this only while
        // attached.
        progressDialog = progressDialog ?: ProgressDialog(requireContext()).apply { setCancelable(false) }
        progressDialog!!.setMessage(getString(resId))
        progressDialog!!.show()
    }

    fun dismissProgressDialog() {
        if (progressDialog?.isShowing == true) progressDialog!!.dismiss()
    }
}
