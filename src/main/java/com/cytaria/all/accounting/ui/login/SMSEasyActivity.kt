/*
 * Runs the SMS verification step that binds a phone number to a WeChat login. initView reads the
 * phone, uuid and fromTag extras, asks LoginViewModel to send a code and starts a countdown on the
 * main looper that keeps resending locked. Filling every box of the code view calls checkSMS.
 * checkSMS launches the bind request, and on success it stores the user, the token and the phone,
 * posts FromLoginMsg and finishes. onDestroy tears down the subscription, the job and the ticks.
 */
package com.cytaria.all.accounting.ui.login

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.cytaria.all.accounting.R
import com.cytaria.all.accounting.api.EasyRetrofitClient
import com.cytaria.all.accounting.bean.FromLoginMsg
import com.cytaria.all.accounting.bean.UserBeanMsg
import com.cytaria.all.accounting.bean.WxAuthBindMobileRequest
import com.cytaria.all.accounting.ui.base.BaseVMEasyActivity
import com.cytaria.all.accounting.util.MmkvUtil
import com.cytaria.all.accounting.util.SPUtils
import com.cytaria.all.accounting.util.SpanUtils
import com.cytaria.all.accounting.util.StatusBarUtil
import com.cytaria.all.accounting.util.isInternetAvailable
import com.cytaria.all.accounting.view.sms.VerifyCodeView
import com.cytaria.all.accounting.vm.LoginViewModel
import common.util.ToastUtils2
import app.user.UserManager
import app.user.click
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.Job
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.androidx.viewmodel.ext.android.getViewModel

class SMSEasyActivity:
    BaseVMEasyActivity<LoginViewModel>() {
    var phone = ""
    var wxLoginUuid = ""
    val TIME_MESSAGE = 1
    /**
     * Seconds left before a resend is allowed. Each tick decrements it before showing it, so after
     * a reset to 60 the first text shown is "59S…".
     */
    var time = 60
    /**
     * Starts false and becomes true only when the countdown reaches zero. The tv_sms_time tap
     * handler checks it before resending.
     */
    var canSMS = false
    /**
     * Defaults to 1 when the intent has no "fromTag" extra. It is passed on unchanged inside
     * FromLoginMsg after a successful bind.
     */
    private var fromTag = 1
    private var bindJob: Job? = null

    // Counts the resend delay down once per second
    @SuppressLint("SetTextI18n")
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        @SuppressLint("SetTextI18n")
        override fun handleMessage(msg: Message) {
            if (msg.what == TIME_MESSAGE) {
                // Only the self-posted TIME_MESSAGE drives this. While time stays above 0, each
                // tick queues the next one 1000 ms later, so one chain of ticks runs until time
                // hits 0. From 60, that takes 60 ticks.
                time--
                if (time > 0) {
                    canSMS = false
                    sendEmptyMessageDelayed(TIME_MESSAGE, 1000)
                    findViewById<TextView>(R.id.tv_sms_time).text = time.toString() + "S后重新发送"
                    findViewById<TextView>(R.id.tv_sms_time).setTextColor(
                        Color.parseColor("#999999")
                    )
                } else {
                    canSMS = true
                    // Clears any queued tick so the chain stops and the resend text stays in
                    // place.
                    removeCallbacksAndMessages(null)
                    findViewById<TextView>(R.id.tv_sms_time).text = "重新获取验证码"
                    findViewById<TextView>(R.id.tv_sms_time).setTextColor(
                        Color.parseColor("#286FFF")
                    )
                }
            }
        }
    }

    override fun startObserve() {

    }



    override fun setLayoutId(): Int {
        return R.layout.activity_sms_easy
    }

    override fun initView(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        // A missing extra becomes an empty string, so phone and wxLoginUuid are never null.
        phone = intent.getStringExtra("phone") ?: ""
        wxLoginUuid = intent.getStringExtra("wxLoginUuid") ?: ""
        fromTag = intent.getIntExtra("fromTag", 1)
        // The first code is requested as soon as the screen opens. The user does not tap for it.
        getSMS()
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        SpanUtils.with(findViewById<TextView>(R.id.tv_phone))
            .append("验证码已发送至 ")
            .append("+86 " + phone)
            .setForegroundColor(Color.parseColor("#286FFF"))
            .create()
        findViewById<VerifyCodeView>(R.id.et_sms).setOnAllFilledListener(object :
            VerifyCodeView.OnAllFilledListener {
            override fun onAllFilled(text: String) {
                // Fires once every cell of the code view is filled, and submits the full code
                // immediately.
                checkSMS(text)
            }
        })
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_sms_time).click {
            // Taps during the countdown do nothing, because canSMS is false until the handler
            // reaches zero.
            if (canSMS) {
                getSMS()
            }
        }
    }



    /**
     * Sends the phone number to the view model and restarts the countdown at 60. The tick is
     * posted with no delay. It is only called at startup or after the previous chain has been
     * cleared, so ticks never double up.
     */
    fun getSMS() {
        val map: HashMap<String,String> = LinkedHashMap<String,String>()
        map["phoneNumber"] = phone
        mViewModel.sendCode(map)
        time = 60
        handler.sendEmptyMessage(TIME_MESSAGE)
    }

    fun checkSMS(smsCode: String) {
        val header = mutableMapOf<String,String>(
            "reqAppSource" to "qnjz"
        )
        val wxAuthBindMobileRequest = WxAuthBindMobileRequest()
        wxAuthBindMobileRequest.verifyCode = smsCode
        wxAuthBindMobileRequest.mobile = phone
        wxAuthBindMobileRequest.uuid = wxLoginUuid

        // When offline, no request is made and only the failure toast is shown.
        if (isInternetAvailable()){
            // The job is kept so onDestroy can cancel it. The main dispatcher lets the result
            // branches touch views and finish the activity directly.
            bindJob =  CoroutineScope(Dispatchers.Main).launch {
                try {
                    val result = EasyRetrofitClient(1).service.wxAuthBindMobile(header,wxAuthBindMobileRequest)
                    // Success needs both code 200 and non-null data. Otherwise the result is
                    // either treated as an expired login or its message is shown.
                    if (result.code == 200&&result.data!=null){
                        UserManager.getInstance().userBean = result.data!!
                        SPUtils.getInstance().put("token",result.data!!.token)
                        MmkvUtil.set("phone", phone)
                        EventBus.getDefault().post(FromLoginMsg(fromTag))
                        finish()
                    }else if (ToastUtils2.isLoginInvalid(result.code,result.message)){
                        ToastUtils2.goLogin(this@SMSEasyActivity)
                    }else{
                        ToastUtils2.showToast(result.message)
                    }
                }catch (e:CancellationException){
                    throw e
                }catch (e:Exception){
                    ToastUtils2.showToast(e.toString())
                }
            }
        }else{
            ToastUtils2.showToast("网络连接失败")
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(userBeanMsg: UserBeanMsg) {
        userBeanMsg.tag
    }

    /**
     * Unregistering, cancelling the request job and removing the countdown ticks keeps a late
     * result or tick from touching this finished activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        bindJob?.cancel()
        handler.removeCallbacksAndMessages(null)
    }

    override fun initData() {

    }

    /**
     * The view model is resolved through Koin's getViewModel.
     */
    override fun initVM(): LoginViewModel = getViewModel()

}
