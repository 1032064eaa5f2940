/*
 * Keeps one progress dialog per screen, made on first use and reused afterwards; the user can't
 * cancel it, and onDestroy dismisses it so its window doesn't outlive the screen. The toast and
 * login helpers only forward to ToastUtils2.
 */
package com.cytaria.all.accounting.ui.base

import android.app.Activity
import android.app.ProgressDialog
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import common.util.ToastUtils2

/**
 * Base of the app's screens: sets the layout from setLayoutId(), then runs initView and initData.
 */
abstract class BaseEasyActivity : AppCompatActivity() {

    private var progressDialog: ProgressDialog? = null

    abstract fun setLayoutId(): Int

    abstract fun initView(savedInstanceState: Bundle?)

    abstract fun initData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(setLayoutId())
        initView(savedInstanceState)
        initData()
    }

    fun showProgressDialog(@StringRes resId: Int) {
        progressDialog = progressDialog ?: ProgressDialog(this).apply { setCancelable(false) }
        progressDialog!!.setMessage(getString(resId))
        // A finishing screen's window may already be going, so show is skipped then; the message
        // is still set.
        if (!isFinishing) progressDialog!!.show()
    }

    fun dismissProgressDialog() {
        // Does nothing when no dialog was ever made or it is already hidden.
        if (progressDialog?.isShowing == true) progressDialog!!.dismiss()
    }

    fun showMessage(msg: String) = ToastUtils2.showToast(msg)

    fun isLogin(): Boolean = ToastUtils2.isLogin()

    fun checkLoginExpired(code: Int, message: String): Boolean = ToastUtils2.isLoginInvalid(code, message)

    fun toLogin(activity: Activity) = ToastUtils2.goLogin(activity)

    override fun onDestroy() {
        dismissProgressDialog()
        super.onDestroy()
    }
}
