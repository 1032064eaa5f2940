/*
 * Shows the signed-in user's name, avatar and id, and lets the user rename themselves, sign out,
 * or open the account-deletion flow. initView fills the views once from UserManager's cached user
 * bean, and initData attaches the click handlers. Renaming and signing out each launch a
 * main-thread coroutine that calls the API, then updates views, storage and the activity result
 * from the response code. Those coroutines are kept in two Job fields so onDestroy can cancel
 * them. Result code 1000 connects this screen to both its caller and the deletion screen it opens.
 */
package com.cytaria.all.accounting.ui.home.user

import android.content.Intent
import android.os.Bundle
import com.bumptech.glide.Glide
import com.cytaria.all.accounting.R
import com.cytaria.all.accounting.api.EasyRetrofitClient
import com.cytaria.all.accounting.bean.ChangeNameBean
import com.cytaria.all.accounting.bean.FromLoginMsg
import com.cytaria.all.accounting.ui.base.BaseEasyActivity
import com.cytaria.all.accounting.util.CornerTransform
import com.cytaria.all.accounting.util.MmkvUtil
import com.cytaria.all.accounting.util.isInternetAvailable
import com.cytaria.all.accounting.util.RxUtils
import com.cytaria.all.accounting.util.SPUtils
import com.cytaria.all.accounting.util.SharedPreUtils
import com.cytaria.all.accounting.util.StatusBarUtil
import com.umeng.analytics.MobclickAgent
import common.util.ToastUtils2
import app.ui.dialog.InputDialog
import app.ui.dialog.ConfirmDialog2 as ConfirmDialog
import app.user.UserManager
import kotlinx.android.synthetic.main.activity_user_info_easy.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

/**
 * 用户信息界面
 */
class UserInfoEasyActivity : BaseEasyActivity() {

    /**
     * The synthetic view references used below, such as rl_title, tv_name and iv_hea, come from
     * this layout.
     */
    override fun setLayoutId(): Int = R.layout.activity_user_info_easy

    /**
     * Does nothing when UserManager has no user bean, so the views keep their layout defaults.
     */
    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, rl_title)
        MobclickAgent.onEvent(this, "userInfo")
        val userBean = UserManager.getInstance().userBean
        userBean?.let {
            tv_name.text = it.phoneNumber
            // The phone number is the fallback. Any non-null nickname replaces it, even an empty
            // one.
            if (it.nickname != null) {
                tv_name.text = it.nickname
            }
            // The avatar is requested only when headPicture is non-null and non-empty.
            if (it.headPicture.isNullOrEmpty().not()) {
                // The corner radius is in pixels. At density 2.0, dip2px(90) gives 90 * 2.0 + 0.5
                // = 180.5.
                val cornerTransform = CornerTransform(this, dip2px(90))
                cornerTransform.setExceptCorner(false, false, false, false)
                Glide.with(this).load(it.headPicture)
                    .transform(cornerTransform)
                    .into(iv_hea)
            }
            // Shows the numeric id as plain text.
            tv_id.text = it.id.toString()
        }
    }

    /**
     * Only attaches listeners here. Nothing happens until the user taps.
     */
    override fun initData() {
        iv_back.setOnClickListener { finish() }
        RxUtils.doubleClick(tv_name, object : RxUtils.OnEvent {
            override fun onEventClick() {
                // The rename dialog reports the entered text through sure(). An empty name is
                // dropped silently, with no request and no toast.
                val dialog = InputDialog(this@UserInfoEasyActivity)
                dialog.callback = (object : InputDialog.OnSureListener {
                    override fun sure(name: String) {
                        MobclickAgent.onEvent(this@UserInfoEasyActivity, "changeName")
                        val changeNameBean = ChangeNameBean()
                        changeNameBean.nickname = name
                        if (name.isNotEmpty()) {
                            if (isInternetAvailable()) {
                                // The job is launched on Dispatchers.Main, so the suspend call's
                                // result can touch views directly. Storing it lets onDestroy
                                // cancel it. A second rename overwrites the field, so only the
                                // latest job is cancelled.
                                changeNameJob = CoroutineScope(Dispatchers.Main).launch {
                                    try {
                                        val apiService = EasyRetrofitClient(1).service
                                        val changeNameResp =
                                            apiService.putChangeName(changeNameBean)
                                        dismissProgressDialog()
                                        // On success the label is updated, and the new name goes
                                        // back to the caller as the "name" extra. The activity's
                                        // own launching intent is reused as the result data.
                                        if (changeNameResp.code == 200) {
                                            ToastUtils2.showToast("修改成功")
                                            tv_name.text = name
                                            intent.putExtra("name", name)
                                            // Result code 1000 is also the value onActivityResult
                                            // treats as a signal to close.
                                            setResult(1000, intent)
                                        } else if (ToastUtils2.isLoginInvalid(
                                                changeNameResp.code,
                                                changeNameResp.message
                                            )
                                        ) {
                                            ToastUtils2.goLogin(
                                                this@UserInfoEasyActivity
                                            )
                                        } else {
                                            ToastUtils2.showToast(changeNameResp.message)
                                        }
                                    } catch (e: Exception) {
                                        dismissProgressDialog()
                                        ToastUtils2.showToast(e.toString())
                                    }
                                }
                            } else {
                                dismissProgressDialog()
                               ToastUtils2.showToast("网络连接失败")
                            }
                        }
                    }
                })
                dialog.show()
            }
        })
        RxUtils.doubleClick(tv_exit_login, object : RxUtils.OnEvent {
            override fun onEventClick() {
                val confirmDialog = ConfirmDialog(this@UserInfoEasyActivity,
                    "退出后不会删除任何历史数据，下次登录依然可以使用本账号，但记账提醒需要登录后重新设定")
                confirmDialog.callback = (object : ConfirmDialog.ConfirmCallback {
                    override fun sure() {
                        MobclickAgent.onEvent(this@UserInfoEasyActivity, "exitLogin")
                        // The sign-out call sends the stored token as a "token" header. The token
                        // is read with "" as its default.
                        val headers = mutableMapOf<String, String>()
                        val token = SPUtils.getInstance().getString("token", "")
                        headers["token"] = token!!
                        if (isInternetAvailable()) {
                            signOutJob = CoroutineScope(Dispatchers.Main).launch {
                                try {
                                    val apiService = EasyRetrofitClient(1).service
                                    val outAccountBean = apiService.outAccount(headers)
                                    dismissProgressDialog()
                                    // On success the saved phone is cleared first. Then the token
                                    // and user bean from the response replace the stored ones, and
                                    // only after that is FromLoginMsg(-1) posted. Next the
                                    // SharedPreUtils data and the cached user data are cleared,
                                    // and the screen closes.
                                    if (outAccountBean.code == 200) {
                                        MmkvUtil.set("phone", "")
                                        val data = outAccountBean.data
                                        SPUtils.getInstance().put("token", data!!.token)
                                        UserManager.getInstance().userBean = data
                                        EventBus.getDefault().post(FromLoginMsg(-1))
                                        SharedPreUtils.getInstance().clearAllData()
                                        ToastUtils2.clearUserCache()
                                        finish()
                                    } else if (ToastUtils2.isLoginInvalid(
                                            outAccountBean.code,
                                            outAccountBean.message
                                        )
                                    ) {
                                        ToastUtils2.goLogin(
                                            this@UserInfoEasyActivity
                                        )
                                    } else {
                                        ToastUtils2.showToast(outAccountBean.message)
                                    }
                                } catch (e: Exception) {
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
                confirmDialog.show()
            }
        })
        // Opens the deletion flow with request code 1000. Its result comes back through
        // onActivityResult.
        RxUtils.doubleClick(tv_logout_account, object : RxUtils.OnEvent {
            override fun onEventClick() {
                val intent =
                    Intent(this@UserInfoEasyActivity, LogoutAccount1EasyActivity::class.java)
                startActivityForResult(intent, 1000)
            }
        })
    }

    /**
     * Both fields stay null until the matching action is first triggered.
     */
    private var changeNameJob: Job? = null
    private var signOutJob: Job? = null

    /**
     * Converts dp to pixels by multiplying by the screen density and adding 0.5. The Float is
     * returned unrounded, so 90 dp at density 3.0 gives 270.5.
     */
    fun dip2px(dpValue: Int): Float {
        val scale: Float = this.resources.displayMetrics.density
        return (dpValue * scale + 0.5f)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only resultCode is checked, so any child activity returning 1000 closes this screen,
        // whatever the request code.
        if (resultCode == 1000) {
            finish()
        }
    }

    /**
     * The coroutine scopes are created ad hoc and are not tied to the activity. Cancelling the
     * jobs here stops pending responses from updating views after the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        changeNameJob?.cancel()
        signOutJob?.cancel()
    }
}
