/*
 * Builds the settings screen. It loads the saved push switch, shows the installed version name and
 * wires each row to its own action. The version row posts an update request on a main-thread
 * coroutine and, depending on the reply, shows a download dialog, a toast or the login screen.
 * Other rows open the permission, password, feedback and about screens or a web page. The update
 * job is kept in a field so that onDestroy can cancel a request still in flight.
 */
package com.cytaria.all.accounting.ui.home.setting

import android.content.Intent
import android.os.Bundle
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.gson.Gson
import com.cytaria.all.accounting.R
import com.cytaria.all.accounting.api.EasyRetrofitClient
import com.cytaria.all.accounting.bean.UpdateInfoBean
import com.cytaria.all.accounting.bean.UpdateRequest
import com.cytaria.all.accounting.ui.base.BaseEasyActivity
import com.cytaria.all.accounting.ui.mine.AboutUsEasyActivity
import com.cytaria.all.accounting.ui.mine.FeedbackEasyActivity
import com.cytaria.all.accounting.ui.mine.PremissEasyActivity
import com.cytaria.all.accounting.ui.wb.WebHelper
import com.cytaria.all.accounting.util.AppSizeUtils
import com.cytaria.all.accounting.util.AppUtils
import com.cytaria.all.accounting.util.ChannelUtil
import com.cytaria.all.accounting.util.RxUtils
import com.cytaria.all.accounting.util.SharedPreUtils
import com.cytaria.all.accounting.util.StatusBarUtil
import com.cytaria.all.accounting.util.isInternetAvailable
import com.umeng.analytics.MobclickAgent
import app.ui.dialog.DownloadDialog
import common.util.ToastUtils2
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class SettingAllEasyActivity : BaseEasyActivity() {
    //下载alertDialog
    var versionDialog: DownloadDialog? = null
    /**
     * Holds only the most recent update request; a new tap replaces the reference, and onDestroy
     * cancels whichever job it holds at that time.
     */
    var updateJob: Job? = null

    override fun setLayoutId(): Int {
        // The base class inflates this layout before it calls initView and initData.
        return R.layout.activity_tting
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Adds top padding to the title bar so that its content sits below the status bar.
        StatusBarUtil.setPaddingSmart(this, findViewById(R.id.rl_top))
    }

    override fun initData() {
        // The "isPush" key defaults to false, so the switch starts unchecked until the user has
        // toggled it once.
        findViewById<CheckBox>(R.id.iv_switch).isChecked = (SharedPreUtils.getInstance().getParam("isPush", false) as Boolean)
        // Persist the push switch state whenever it is toggled
        findViewById<CheckBox>(R.id.iv_switch).setOnCheckedChangeListener {
            compoundButton, isChecked -> SharedPreUtils.getInstance().setParam("isPush", isChecked)
        }
        // Flag 0 asks for no extra package details; only versionName is read for the version row.
        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        findViewById<TextView>(R.id.tv_code).text = packageInfo.versionName
        // Each row's click handler is registered through RxUtils.doubleClick rather than a plain
        // click listener.
        RxUtils.doubleClick(findViewById<ConstraintLayout>(R.id.cl_version), object : RxUtils.OnEvent {
            override fun onEventClick() {
                // Records the version-check tap as an analytics event before any network work.
                MobclickAgent.onEvent(this@SettingAllEasyActivity, "jcgx")
                val updateRequest = UpdateRequest()
                // The request carries a fixed app source, the install channel and the config key
                // that selects which server record holds the version info.
                updateRequest.appSource = "qnjz"
                updateRequest.channelName = ChannelUtil.getChannel(this@SettingAllEasyActivity)
                updateRequest.configKey = "version_message_info"
                // Without a network connection the coroutine is never started and only the failure
                // toast at the else branch is shown.
                if (isInternetAvailable()) {
                    // The job is kept in updateJob, as the scope is not tied to the activity
                    // lifecycle: onDestroy cancels it, so a late answer shows no dialog or toast
                    // after the screen is closed.
                    updateJob = CoroutineScope(Dispatchers.Main).launch {
                        try {
                            val result =
                                EasyRetrofitClient(1).service.getUpdate(updateRequest)
                            val data = result.data
                            // An update is offered only when the response code is 200, data is
                            // present and configValue is a non-empty JSON string; the other
                            // answers end in the relogin check, the server's message or, for a 200
                            // without config, the up-to-date toast.
                            if (result.code == 200 && data != null && !data.configValue.isNullOrEmpty()) {
                                val updateInfo =
                                    Gson().fromJson(data.configValue, UpdateInfoBean::class.java)
                                // A parsed config counts only when status is 1; any other status
                                // is reported as up to date without reading updateInfo.
                                if (data.status == 1) {
                                    if (updateInfo != null && updateInfo.versionId != null) {
                                        val appVersionName = AppUtils.getAppVersionName()
                                        val serverVersion = updateInfo.versionId!!
                                        // The installed versionName is compared with the server
                                        // versionId, and the dialog is shown only when isUpdate
                                        // reports the server one as newer.
                                        if (AppSizeUtils.isUpdate(appVersionName, serverVersion)) {
                                            // versionBody, downloadUrl and mustUpdate are
                                            // force-unwrapped, so if any is null an exception is
                                            // thrown, which the catch below shows as a toast.
                                            versionDialog = DownloadDialog(
                                                this@SettingAllEasyActivity, updateInfo.versionId!!, updateInfo.versionBody!!,
                                                updateInfo.downloadUrl!!, updateInfo.mustUpdate!!
                                            )
                                            // The dialog is stored in versionDialog before it is
                                            // shown, so the field refers to the dialog that is
                                            // currently open.
                                            versionDialog!!.show()
                                        } else {
                                            ToastUtils2.showToast("您已是最新版本")
                                        }
                                    }
                                } else {
                                    ToastUtils2.showToast("您已是最新版本")
                                }
                            } else if (ToastUtils2.isLoginInvalid(
                                    result.code,
                                    result.message
                                )
                            ) {
                                // The activity is passed as the context from which the login
                                // screen is opened.
                                ToastUtils2.goLogin(
                                    this@SettingAllEasyActivity
                                )
                            } else {
                                // For example, code 500 with message "timeout" shows "timeout",
                                // while code 200 with no config shows the up-to-date toast.
                                ToastUtils2.showToast(if (result.code == 200) "您已是最新版本" else result.message)
                            }
                        } catch (e: CancellationException) {
                            // CancellationException is rethrown so that the cancel in onDestroy
                            // ends the coroutine quietly instead of reaching the Exception catch
                            // below and showing a toast.
                            throw e
                        } catch (e: Exception) {
                            // The toast shows the exception's toString, which includes its class
                            // name and message, for example for a network or parse failure.
                            ToastUtils2.showToast(e.toString())
                        }
                    }
                } else {
                    ToastUtils2.showToast("网络连接失败")
                }
            }
        })

        // Opens the permissions screen after logging the "protect" event.
        RxUtils.doubleClick(findViewById<ConstraintLayout>(R.id.cl_permissions), object : RxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(this@SettingAllEasyActivity, "protect")
                startActivity(
                    Intent(
                        this@SettingAllEasyActivity,
                        PremissEasyActivity::class.java
                    )
                )
            }
        })
        RxUtils.doubleClick(findViewById<ConstraintLayout>(R.id.cl_pass), object : RxUtils.OnEvent {
            override fun onEventClick() {
                // The password screen opens only for a logged-in user, and its analytics event is
                // logged only in that case; otherwise a prompt to log in is shown.
                if (ToastUtils2.isLogin()){
                    startActivity(Intent(
                        this@SettingAllEasyActivity,
                        PasswordEasyActivity::class.java
                    ))
                    MobclickAgent.onEvent(this@SettingAllEasyActivity, "password")
                }else{
                    ToastUtils2.showToast("请先登录")
                }
            }
        })
        RxUtils.doubleClick(findViewById<ConstraintLayout>(R.id.cl_help), object : RxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(this@SettingAllEasyActivity, "help")
                // Opens the help page with a title and the mode value 3 through WebHelper.
                WebHelper.showWeb(
                    this@SettingAllEasyActivity,
                    "https://h5.app.example/agreement/jdjz/help.html",
                    "帮助",
                    3
                )
            }
        })
        RxUtils.doubleClick(findViewById<ConstraintLayout>(R.id.cl_opinion), object : RxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(this@SettingAllEasyActivity, "feedback")
                startActivity(
                    Intent(
                        this@SettingAllEasyActivity,
                        FeedbackEasyActivity::class.java
                    )
                )
            }
        })

        RxUtils.doubleClick(findViewById<ConstraintLayout>(R.id.cl_privacy), object : RxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(this@SettingAllEasyActivity, "privacy")
                // Unlike help, the privacy row passes the key "privacy_agreement" instead of a
                // full URL, with mode value 0.
                WebHelper.showWeb(
                    this@SettingAllEasyActivity,
                    "privacy_agreement", "隐私协议", 0
                )
            }
        })
        RxUtils.doubleClick(findViewById<ConstraintLayout>(R.id.cl_about), object : RxUtils.OnEvent {
            override fun onEventClick() {
                // The about row logs no analytics event, unlike the other rows.
                startActivity(Intent(this@SettingAllEasyActivity, AboutUsEasyActivity::class.java))
            }
        })
        RxUtils.doubleClick(findViewById<ImageView>(R.id.iv_back), object : RxUtils.OnEvent {
            override fun onEventClick() {
                // The back arrow closes only this activity, which returns to whatever screen lies
                // beneath it.
                finish()
            }
        })

    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling a job that has already finished has no effect, so this call is harmless when
        // no request is running.
        updateJob?.cancel()
    }
}
