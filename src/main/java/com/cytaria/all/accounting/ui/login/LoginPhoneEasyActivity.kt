/*
 * Handles the phone-number and SMS-code login screen on top of LoginViewModel. Requesting a code
 * checks the network, the phone number and canSMS, then calls getSmsCode and starts a countdown on
 * the main-thread handler. That handler ticks once a second, updates tv_get_sms and sets canSMS
 * back to true when the count reaches zero. Logging in checks the agreement box, the number and a
 * 4-character code, then calls login. startObserve reacts to a non-null loginResult by storing the
 * user, token and phone, posting FromLoginMsg(fromTag) and finishing. The text watchers keep
 * tv_btn's enabled state current, and onDestroy unregisters from EventBus and drops pending ticks.
 */
package com.cytaria.all.accounting.ui.login

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.TextPaint
import android.text.TextWatcher
import android.text.style.ClickableSpan
import android.view.View

import androidx.lifecycle.Observer

import com.cytaria.all.accounting.R
import com.cytaria.all.accounting.bean.FromLoginMsg
import com.cytaria.all.accounting.bean.UserBean
import app.user.UserManager
import com.cytaria.all.accounting.ui.base.BaseVMEasyActivity
import com.cytaria.all.accounting.ui.wb.WebHelper
import com.cytaria.all.accounting.util.MmkvUtil
import com.cytaria.all.accounting.util.isInternetAvailable
import com.cytaria.all.accounting.util.RxUtils
import com.cytaria.all.accounting.util.SPUtils
import com.cytaria.all.accounting.util.SpanUtils
import com.cytaria.all.accounting.util.StatusBarUtil
import com.cytaria.all.accounting.vm.LoginViewModel

import common.util.ToastUtils2

import org.koin.androidx.viewmodel.ext.android.getViewModel

import kotlinx.android.synthetic.main.activity_login_phone.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LoginPhoneEasyActivity : BaseVMEasyActivity<LoginViewModel>() {

    override fun setLayoutId(): Int {
        return R.layout.activity_login_phone
    }

    override fun initVM(): LoginViewModel {
        return getViewModel(clazz = LoginViewModel::class)
    }

    override fun initData() {

    }

    /**
     * The message code that marks countdown ticks. handleMessage ignores messages with any other
     * what.
     */
    val TIME_MESSAGE = 1
    /**
     * Seconds left in the countdown, set to 60 before each start. The first tick arrives at once
     * and shows 59s, and the tick that takes the count from 1 to 0 resets the label, so 59
     * labelled seconds are shown.
     */
    var time = 60
    /**
     * Set to false by each countdown tick while time is above zero, and set back to true when it
     * reaches zero. A code request is ignored while it is false.
     */
    var canSMS = true
    /**
     * Read from the "isShowWx" extra. The value 2 ticks the agreement box in advance and hides
     * ll_bottom, and any other value leaves the box unticked and ll_bottom visible.
     */
    var isShowWx: Int = 0
    /**
     * Bound to the main looper so handleMessage can update tv_get_sms. Each tick schedules the
     * next one 1000 ms later until time reaches 0.
     */
    val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == TIME_MESSAGE) {
                time--
                if (time > 0) {
                    canSMS = false
                    sendEmptyMessageDelayed(TIME_MESSAGE, 1000)
                    tv_get_sms.text = "重新获取（${time}s）"
                    tv_get_sms.setTextColor(Color.parseColor("#999999"))
                } else {
                    canSMS = true
                    // Clears any ticks still queued, so the countdown stops for good at zero.
                    removeCallbacksAndMessages(null)
                    tv_get_sms.text = "重新获取"
                    tv_get_sms.setTextColor(Color.parseColor("#02CDD2"))
                }
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById(R.id.rl_top))
        StatusBarUtil.darkMode(this)
        EventBus.getDefault().register(this)
        iv_back.setOnClickListener {
            finish()
        }
        // Read here and sent back in the FromLoginMsg that is posted after a successful login.
        fromTag = intent.getIntExtra("fromTag", 1)
        isShowWx = intent.getIntExtra("isShowWx", 0)
        // With the box already ticked, checkAgree passes without the user tapping it.
        if (isShowWx == 2) {
            iv_select_agree.isSelected = true
            ll_bottom.visibility = View.GONE
        } else {
            iv_select_agree.isSelected = false
            ll_bottom.visibility = View.VISIBLE
        }

        // Builds the agreement line with two clickable spans, and each span opens its page through
        // WebHelper.
        SpanUtils.with(tv_agreement)
            .append("登录即表示同意")
            .append("《用户协议》").setForegroundColor(Color.parseColor("#FF008DF7"))
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    WebHelper.showWeb(this@LoginPhoneEasyActivity,"user_agreement","用户协议",1)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = Color.parseColor("#FF008DF7")
                    ds.isUnderlineText = false    //设置下划线文字不显示
                }
            })
            .append("和")
            .append("《隐私政策》")
            .setForegroundColor(Color.parseColor("#FF008DF7"))
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    WebHelper.showWeb(this@LoginPhoneEasyActivity,"privacy_agreement","隐私协议",1)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = Color.parseColor("#FF008DF7")
                    ds.isUnderlineText = false    //设置下划线文字不显示
                }
            }).create()


        iv_select_agree.setOnClickListener {
            iv_select_agree.isSelected = !iv_select_agree.isSelected
        }
        RxUtils.doubleClick(tv_get_sms, object : RxUtils.OnEvent {
            override fun onEventClick() {
                if (!isInternetAvailable()) {
                    ToastUtils2.showToast("网络连接失败")
                    return
                }
                // Both the length and ToastUtils2.isPhoneNumber must pass to request a code.
                if (et_phone.text.toString().length != 11 || !ToastUtils2.isPhoneNumber(et_phone.text.toString())) {
                    ToastUtils2.showToast("请输入正确的手机号码")
                    return
                }
                // While a countdown is running, further taps do nothing and show no message.
                if (!canSMS) {
                    return
                }

                val map = mutableMapOf<String, @JvmSuppressWildcards Any?>()
                map["phoneNumber"] = et_phone.text.toString()
                // The countdown starts as soon as the request is handed to the view model, without
                // waiting for its result.
                mViewModel.getSmsCode(map)
                time = 60
                handler.sendEmptyMessage(TIME_MESSAGE)
                et_sms.requestFocus()
            }

        })
        RxUtils.doubleClick(tv_btn, object : RxUtils.OnEvent {
            override fun onEventClick() {
                // checkAgree shows its own toast when the box is unticked, so this line only
                // returns.
                if (!checkAgree()) return
                if (et_phone.text.toString().length != 11 || !ToastUtils2.isPhoneNumber(et_phone.text.toString())) {
                    ToastUtils2.showToast("请输入正确的手机号码")
                    return
                }
                // The code must be exactly 4 characters, matching the rule checkBtnEnable uses to
                // enable the login button.
                if (et_sms.text.toString().length != 4) {
                    ToastUtils2.showToast("请输入正确的验证码")
                    return
                }
                val map = mutableMapOf<String, @JvmSuppressWildcards Any?>()
                map["phoneNumber"] = et_phone.text.toString()
                map["code"] = et_sms.text.toString()
                mViewModel.login(map)
            }
        })
        et_phone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                checkBtnEnable()
            }
        })
        et_sms.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                checkBtnEnable()
            }
        })
    }

    /**
     * Enables login only for an 11-character phone that ToastUtils2.isPhoneNumber accepts plus a
     * 4-character code, with both trimmed first.
     */
    private fun checkBtnEnable() {
        val phone = et_phone.text.toString().trim()
        val sms = et_sms.text.toString().trim()
        if (phone.length == 11 && ToastUtils2.isPhoneNumber(phone) && sms.length == 4) {
            tv_btn.isEnabled = true
        } else {
            tv_btn.isEnabled = false
        }
    }

    /**
     * Stays 1 until initView reads the "fromTag" extra.
     */
    private var fromTag = 1

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Dropping queued ticks here stops handleMessage from touching tv_get_sms after the
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Runs on the main thread. Only tag 1 closes the screen, so a login that posts fromTag 1 also
     * closes this screen if it is still open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(msg: FromLoginMsg) {
        if (msg.tag == 1) {
            finish()
        }
    }

    override fun startObserve() {
        // A null UserBean is ignored, so a failed login leaves the screen open.
        mViewModel?.loginResult?.observe(this, object : Observer<UserBean?> {
            override fun onChanged(userBean: UserBean?) {
                userBean?.let {
                    UserManager.getInstance().userBean = userBean
                    SPUtils.getInstance().put("token", userBean.token)
                    MmkvUtil.set("phone", userBean.phoneNumber)
                    // Every subscriber whose onEvent checks for tag 1, including
                    // LoginBindPhoneEasyActivity, finishes when fromTag is 1.
                    EventBus.getDefault().post(FromLoginMsg(fromTag))
                    finish()
                }
            }
        })
    }

    /**
     * Returns the selected state of iv_select_agree and shows a toast when it is not selected.
     */
    fun checkAgree(): Boolean {
        if (!iv_select_agree.isSelected) {
            ToastUtils2.showToast("登录需要同意用户协议")
        }
        return iv_select_agree.isSelected
    }

}
