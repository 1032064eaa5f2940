/*
 * Collects a phone number and passes it, with the wxLoginUuid and fromTag values read from the
 * launching intent, on to SMSEasyActivity. initView reads the extras, registers with EventBus and
 * wires the views. A text watcher enables the SMS button only for a valid number, and the click
 * handler checks the number again before it starts the next screen and finishes this one.
 * onDestroy unregisters from EventBus, and until then onEvent closes the screen when a
 * FromLoginMsg with tag 1 arrives.
 */
package com.cytaria.all.accounting.ui.login

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import com.cytaria.all.accounting.R
import com.cytaria.all.accounting.bean.FromLoginMsg
import com.cytaria.all.accounting.ui.base.BaseEasyActivity
import com.cytaria.all.accounting.util.MmkvUtil
import com.cytaria.all.accounting.util.StatusBarUtil

import common.util.ToastUtils2

import kotlinx.android.synthetic.main.activity_login_bind_phone.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LoginBindPhoneEasyActivity : BaseEasyActivity(){

    /**
     * Filled from the "wxLoginUuid" extra, or left empty when the extra is absent, and passed on
     * unchanged to SMSEasyActivity.
     */
    private var wxLoginUuid = ""
    /**
     * Filled from the "fromTag" extra, or 1 when the extra is absent, and passed on to
     * SMSEasyActivity.
     */
    private var fromTag = 1

    override fun setLayoutId(): Int {
        return  R.layout.activity_login_bind_phone
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Registering here pairs with the unregister in onDestroy, so onEvent can close this
        // screen only while it exists.
        EventBus.getDefault().register(this)
        StatusBarUtil.setPaddingSmart(this, findViewById(R.id.rl_top))

        wxLoginUuid = intent.getStringExtra("wxLoginUuid") ?: ""
        fromTag = intent.getIntExtra("fromTag", 1)
        TextUtils.isEmpty(MmkvUtil.getString("phone"))
        et_phone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The SMS button is enabled only for exactly 11 characters that
                // ToastUtils2.isPhoneNumber accepts; shorter, longer or null text disables it.
                if (s != null && s.length == 11 && ToastUtils2.isPhoneNumber(s.toString())) {
                    tv_btn_get_sms.isEnabled = true
                } else {
                    tv_btn_get_sms.isEnabled = false
                }
            }
        })
        tv_btn_get_sms.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The click handler checks the number itself instead of relying on the button's
                // enabled state.
                if (et_phone.text.toString().length != 11 || !ToastUtils2.isPhoneNumber(et_phone.text.toString())) {
                    ToastUtils2.showToast("请输入正确的手机号码")
                    return
                }
                if (et_phone.text != null) {
                    startActivity(Intent(this@LoginBindPhoneEasyActivity, SMSEasyActivity::class.java).also {
                        it.putExtra("phone", et_phone.text.toString())
                        it.putExtra("wxLoginUuid", wxLoginUuid)
                        it.putExtra("fromTag", fromTag)
                    })
                    // Finishing removes this screen from the back stack, so going back from the
                    // SMS screen does not return here.
                    finish()
                }
            }
        })
        iv_back.setOnClickListener {
            finish()
        }

    }

    override fun initData() {
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Runs on the main thread. Only tag 1 closes the screen, and any other tag is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(msg: FromLoginMsg) {
        if (msg.tag == 1) {
            finish()
        }
    }
}
