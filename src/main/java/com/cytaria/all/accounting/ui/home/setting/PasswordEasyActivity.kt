/*
 * Runs a settings screen that loads the account's security status from the server, shows the
 * secure phone and drives two switches: one for the privacy password and one for fingerprint
 * unlock. initView registers for EventBus and wires the listeners, initData starts the fetch, and
 * onDestroy unregisters and cancels the fetch. When code sets a switch itself, the needClick and
 * needClickHand flags tell the change listeners to swallow the next change event instead of
 * treating it as a user action. FromLoginMsg events can trigger a re-fetch, clear the password and
 * fingerprint state, or resync the fingerprint switch.
 */
package com.cytaria.all.accounting.ui.home.setting

import android.annotation.SuppressLint
import android.content.Intent
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import androidx.annotation.RequiresApi
import com.cytaria.all.accounting.R
import com.cytaria.all.accounting.api.ApiResult
import com.cytaria.all.accounting.api.EasyRetrofitClient
import com.cytaria.all.accounting.bean.FromLoginMsg
import com.cytaria.all.accounting.bean.QuerySecurityBean
import com.cytaria.all.accounting.ui.base.BaseEasyActivity
import com.cytaria.all.accounting.util.SharedPreUtils
import com.cytaria.all.accounting.util.StatusBarUtil
import com.cytaria.all.accounting.util.isInternetAvailable
import app.ui.dialog.PhoneDialog
import common.util.ToastUtils2
import kotlinx.android.synthetic.main.activity_password.*
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk27.coroutines.onCheckedChange
import org.jetbrains.anko.sdk27.coroutines.onClick

class PasswordEasyActivity : BaseEasyActivity() {

    /**
     * Kept so that onDestroy can cancel a fetch that is still in flight.
     */
    private var securityJob: Job? = null
    var phoneDialog: PhoneDialog? = null
    /**
     * When false, the next sw_privacy change event is treated as programmatic: the listener only
     * sets the flag back to true.
     */
    var needClick: Boolean = true
    /**
     * Same one-shot swallow flag as needClick, for sw_hand.
     */
    var needClickHand: Boolean = true
    /**
     * True only when the server returned a non-empty secure mobile; it decides whether the privacy
     * switch opens NumberPassEasyActivity or the phone dialog.
     */
    var isSet: Boolean = false
    private var mFingerprintManager: FingerprintManager? = null
    var privacyPassword: String = ""
    var phone: String = ""

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    private fun refreshSecurity() {
        // Every path dismisses this dialog: success, error, or no network.
        showProgressDialog(R.string.loading_hint)
        if (isInternetAvailable()) {
            // Runs on Main so the view updates after the suspend call happen on the UI thread.
            securityJob = CoroutineScope(Dispatchers.Main).launch {
                try {
                    val service = EasyRetrofitClient(1).service
                    //接口数据
                    var result: ApiResult<QuerySecurityBean> = service.getQuerySecurity()
                    dismissProgressDialog()
                    if (result.code == 200) {
                        result.data?.let {
                            if (TextUtils.isEmpty(it.secureMobile)) {
                                isSet = false
                                tv_phone.text = "未设置"
                            } else {
                                isSet = true
                                tv_phone.text = it.secureMobile
                            }
                            // Setting isChecked to its current value fires no event, so the flag
                            // must stay true in that case. Example: the switch is off and the
                            // password is non-empty, so needClick becomes false, and the next
                            // line's change is swallowed without opening any screen.
                            needClick = sw_privacy.isChecked == !TextUtils.isEmpty(it.privacyPassword)
                            sw_privacy.isChecked = !TextUtils.isEmpty(it.privacyPassword)
                            privacyPassword = it.privacyPassword
                            SharedPreUtils.getInstance().setParam("pass", privacyPassword)
                            phone = it.secureMobile
                        } ?: let {
                            isSet = false
                            tv_phone.text = "未设置"
                        }
                    } else {
                        // Login-invalid codes send the user to login instead of showing the
                        // message.
                        if (ToastUtils2.isLoginInvalid(result.code, result.message)) {
                            ToastUtils2.goLogin(this@PasswordEasyActivity)
                        } else {
                            ToastUtils2.showToast(result.message)
                        }
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    dismissProgressDialog()
                    ToastUtils2.showToast(e.toString())
                }
                // Runs after both success and failure. It uses the same flag trick to sync sw_hand
                // with the stored "isHand" value.
                needClickHand = sw_hand.isChecked == SharedPreUtils.getInstance().getParam("isHand", false) as Boolean
                sw_hand.isChecked = SharedPreUtils.getInstance().getParam("isHand", false) as Boolean
            }
        } else {
            dismissProgressDialog()
            ToastUtils2.showToast("网络连接失败")
        }
    }

    override fun setLayoutId(): Int = R.layout.activity_password

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    override fun initData() {
        refreshSecurity()
        mFingerprintManager = getSystemService(FingerprintManager::class.java)
    }

    @SuppressLint("SetTextI18n", "NewApi")
    override fun initView(savedInstanceState: Bundle?) {
        // Balanced by the unregister in onDestroy; events are handled in onEvent.
        EventBus.getDefault().register(this)
        StatusBarUtil.setPaddingSmart(this, rl_top)
        iv_back.onClick {
            finish()
        }

        val fingerprintManager = getSystemService(FingerprintManager::class.java)
        sw_privacy.onCheckedChange { _, isChecked ->
            if (needClick) {
                // The extra carries the negation of the new switch state. The flag is cleared so
                // the next change event only re-arms it.
                if (isSet){
                    val intent = Intent(this@PasswordEasyActivity, NumberPassEasyActivity::class.java)
                    intent.putExtra("isChecked",!isChecked)
                    startActivity(intent)
                    needClick = false
                }else{
                    // Reuses the dialog while it is still showing; otherwise it builds a new one.
                    if (phoneDialog?.isShowing != true){
                        phoneDialog = PhoneDialog(this@PasswordEasyActivity, "请先设置安全手机，以便忘记隐私密码时可进行重置","")
                    }
                    phoneDialog?.show()
                    needClick = false
                    // If the user had just turned the switch on, this reset fires the listener,
                    // which only sets needClick back to true.
                    sw_privacy.isChecked = false
                }
            }else{
                needClick = true
            }
        }
        // The checks run in this order: no manager, no hardware, no enrolled fingerprints, privacy
        // switch off. Each rejection forces the switch off with the swallow flag set. The new
        // state is saved to "isHand" only when every check passes.
        sw_hand.onCheckedChange { _, isChecked ->
            if (needClickHand) {
                if (fingerprintManager == null) {
                    ToastUtils2.showToast("该设备暂不支持指纹功能")
                    sw_hand.isChecked = false
                    needClickHand = false
                } else if (!fingerprintManager.isHardwareDetected) {
                    ToastUtils2.showToast("该设备暂不支持指纹功能")
                    sw_hand.isChecked = false
                    needClickHand = false
                } else if (!fingerprintManager.hasEnrolledFingerprints()) {
                    sw_hand.isChecked = false
                    needClickHand = false
                    ToastUtils2.showToast("请先给此设备添加指纹")
                } else if (!sw_privacy.isChecked){
                    needClickHand = false
                    sw_hand.isChecked = false
                    ToastUtils2.showToast("请先开启隐私密码，以便指纹验证失败可用隐私密码验证")
                } else {
                    SharedPreUtils.getInstance().setParam("isHand",isChecked)
                }
            }else{
                needClickHand = true
            }
        }

        // Both branches build a fresh dialog holding the current phone value on every click.
        cl_phone.onClick {
            if (isSet){
                phoneDialog = PhoneDialog(this@PasswordEasyActivity, "安全手机用于忘记隐私密码时可进行重置操作", phone)
                if (phoneDialog?.isShowing != true){
                    phoneDialog?.show()
                }
            }else{
                phoneDialog = PhoneDialog(this@PasswordEasyActivity, "安全手机用于忘记隐私密码时可进行重置操作", phone)
                if (phoneDialog?.isShowing != true){
                    phoneDialog?.show()
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(fromLoginMsg: FromLoginMsg) {
        // Tag 1 re-fetches the status, tag 2 clears the password and fingerprint state, and tag 3
        // resyncs sw_hand from preferences.
        when (fromLoginMsg.tag) {
            1 -> {
                refreshSecurity()
            }
            2 -> {
                privacyPassword = ""
                needClick = true
                // If sw_hand is on, forcing it off fires an event that must be swallowed. If it is
                // already off, no event fires, so the flag stays true.
                needClickHand = !sw_hand.isChecked
                sw_hand.isChecked = false
                SharedPreUtils.getInstance().setParam("pass",privacyPassword)
                SharedPreUtils.getInstance().setParam("isHand",false)
            }
            3 -> {
                needClickHand = sw_hand.isChecked == SharedPreUtils.getInstance().getParam("isHand", false) as Boolean
                sw_hand.isChecked = SharedPreUtils.getInstance().getParam("isHand", false) as Boolean
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Cancelling stops a late response from updating views after the activity is destroyed.
        securityJob?.cancel()
    }

}
