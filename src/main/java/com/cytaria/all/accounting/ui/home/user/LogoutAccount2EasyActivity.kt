/*
 * Shows the final deletion warning and, once the user confirms in a dialog, sends the delete
 * request and wipes the local session. The confirm button opens a LogoutDialog whose sure callback
 * checks the connection and logs an analytics event. It then launches a main-thread coroutine that
 * calls postLogoutAccount with the stored token. On code 200 the local user data is cleared and
 * result code 1000 is returned, which makes the first step close too. The running job is kept in
 * logoutJob so that onDestroy can cancel it.
 */
package com.cytaria.all.accounting.ui.home.user

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.cytaria.all.accounting.R
import com.cytaria.all.accounting.api.EasyRetrofitClient
import com.cytaria.all.accounting.bean.FromLoginMsg
import com.cytaria.all.accounting.ui.base.BaseEasyActivity
import com.cytaria.all.accounting.util.MmkvUtil
import com.cytaria.all.accounting.util.RxUtils
import com.cytaria.all.accounting.util.SPUtils
import com.cytaria.all.accounting.util.SharedPreUtils
import com.cytaria.all.accounting.util.SpanUtils
import com.cytaria.all.accounting.util.StatusBarUtil
import com.cytaria.all.accounting.util.isInternetAvailable
import app.ui.dialog.LogoutDialog
import app.user.UserManager
import com.umeng.analytics.MobclickAgent
import common.util.ToastUtils2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

 class LogoutAccount2EasyActivity : BaseEasyActivity() {
     /**
      * Null until the user confirms; only the most recent launch is tracked.
      */
     var logoutJob: Job? = null
    override fun setLayoutId(): Int {
        return R.layout.activity_logout_account_2
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_title))
        SpanUtils.with(findViewById<TextView>(R.id.tv_hint))
            .appendImage(R.mipmap.tishi)
            .append("为防止误操作，请再次确认是否注销账号并确 认注销后的影响。在此善意提醒，注销账号为不可恢复的操作，建议在最终确定注销前自行备份本账号相 关的所有信息，并请再次确认与账号相关的所有服务均已进行妥善处理。注销账号后将无法再使用本账号，也将无法找回您记账账户中任何内容或信息(即使你使用相同的手机号码或微信再次注册并使用全民记账)包括但不限于:")
            .create()
    }

    override fun initData() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        // Giving up closes without a result, so the first step stays open.
        findViewById<TextView>(R.id.tv_abandon).setOnClickListener { finish() }
        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_sure),object : RxUtils.OnEvent{
            override fun onEventClick() {
                val signOffDialog = LogoutDialog(this@LogoutAccount2EasyActivity)
                signOffDialog.listener = (object : LogoutDialog.LogoutListener {
                    override fun sure() {
                        if (isInternetAvailable()) {
                            MobclickAgent.onEvent(this@LogoutAccount2EasyActivity, "logoutAccount")
                            // Read before launching; a missing token falls back to the empty
                            // default and is still sent.
                            val token = SPUtils.getInstance().getString("token","")
                            // Runs on the main thread, so the toasts, setResult and finish inside
                            // need no thread switch.
                            logoutJob = CoroutineScope(Dispatchers.Main).launch {
                                try {
                                    val service = EasyRetrofitClient(1).service
                                    val postLogoutAccount = service.postLogoutAccount(token)
                                    dismissProgressDialog()
                                    if (postLogoutAccount.code == 200) {
                                        ToastUtils2.showToast("注销账户成功")
                                        // Blanks the stored phone and token, drops the cached
                                        // user, posts FromLoginMsg(-1) to EventBus subscribers,
                                        // and then clears the remaining shared preferences.
                                        MmkvUtil.set("phone","")
                                        SPUtils.getInstance().put("token","")
                                        UserManager.getInstance().userBean = null
                                        EventBus.getDefault().post(FromLoginMsg(-1))
                                        SharedPreUtils.getInstance().clearAllData()
                                        // The first step checks for result code 1000 in
                                        // onActivityResult to close itself.
                                        setResult(1000,intent)
                                        ToastUtils2.clearUserCache()
                                        finish()
                                    } else {
                                        // 业务错误：检查是否是登录过期
                                        if (ToastUtils2.isLoginInvalid(postLogoutAccount.code, postLogoutAccount.message)) {
                                            ToastUtils2.goLogin(this@LogoutAccount2EasyActivity)
                                        } else {
                                            // Any other non-200 code only shows the server message
                                            // and leaves the screen open for another try.
                                            ToastUtils2.showToast(postLogoutAccount.message)
                                        }
                                    }
                                } catch (e: Exception) {
                                    // Exceptions from building the client or from the request land
                                    // here, and their text is shown as is.
                                    dismissProgressDialog()
                                    ToastUtils2.showToast(e.toString())
                                }
                            }
                        } else {
                            dismissProgressDialog()
                            ToastUtils2.showToast("网络连接失败")
                        }
                    }

                })
                signOffDialog.show()
            }

        })

    }

     override fun onDestroy() {
         super.onDestroy()
         // Cancelling keeps a pending request from running its success steps, such as setResult
         // and finish, on a destroyed activity.
         logoutJob?.cancel()
     }
}
