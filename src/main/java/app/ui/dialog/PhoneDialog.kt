/*
 * Lets the user bind a phone number to the account. For a validated number it requests an SMS code
 * and runs a 60-second resend countdown on the main looper. It then submits the number and code to
 * the server. A reply with code 200 dismisses the dialog and posts FromLoginMsg(1) on the
 * EventBus. A login-expired reply sends the user to login, other failures are shown as toasts, and
 * an empty number or code field makes the confirm tap do nothing.
 */
package app.ui.dialog

import android.animation.AnimatorSet
import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import app.remote.datasource.RemoteDataSource
import com.cytaria.all.accounting.R
import com.cytaria.all.accounting.bean.FromLoginMsg
import com.cytaria.all.accounting.bean.SettingSecureBean
import com.cytaria.all.accounting.api.EasyRetrofitClient
import com.cytaria.all.accounting.util.isInternetAvailable
import common.util.ToastUtils2
import kotlinx.android.synthetic.main.dialog_add_phone.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.sdk27.coroutines.onClick

class PhoneDialog(context: Activity, text: String, phone: String) :
    BaseDialog(context) {
    private val layoutId: Int = R.layout.dialog_add_phone
    private val messageWhat = 1
    /**
     * Seconds left before another code can be requested. It is reset to 60 on each send and drops
     * by one per handler message.
     */
    private var countdown = 60
    private val activity: Activity = context
    private val message = text
    /**
     * init overwrites this with the hint prompt when no number is set, so after init it may not
     * hold a real number.
     */
    private var phone: String = phone
    /**
     * Drives the countdown: each messageWhat message decrements countdown and reposts itself one
     * second later until the count reaches zero. Starting from 60, the first message shows 59 and
     * disables tv_send. The message that brings the count to 0 clears pending messages and
     * re-enables the button.
     */
    private val timerHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == messageWhat) {
                countdown--
                if (countdown > 0) {
                    sendEmptyMessageDelayed(messageWhat, 1000L)
                    tv_send.text = "${countdown}S后重新发送"
                    tv_send.isEnabled = false
                } else {
                    // 倒计时完成
                    removeCallbacksAndMessages(null)
                    tv_send.text = "重新获取验证码"
                    tv_send.isEnabled = true// 恢复按钮为可点击状态
                }
            }
        }
    }

    override fun getContentViewId(): Int {
        return layoutId
    }

    override fun init() {
        setCanceledOnTouchOutside(true)
        // The field is prefilled only with a real number. Both "" and "未设置" leave it empty.
        ed_phone.setText(if (phone == "未设置") "" else phone)
        // Blank or "未设置" numbers become a prompt that is only shown as the hint; the field keeps
        // a real number and stays empty otherwise.
        phone = when (phone) {
            "" -> "请输入手机号"
            "未设置" -> "请输入手机号"
            else -> phone
        }
        ed_phone.hint = phone
        tv_msg.text = message     //消息显示

        tv_send.onClick {
            // A number is rejected when it fails the length check or isPhoneNumber.
            if (ed_phone.text
                    .toString().length != 11 || !ToastUtils2.isPhoneNumber(ed_phone.text.toString())
            ) {
                ToastUtils2.showToast("请输入正确的手机号码")
                return@onClick
            }
            // The request body carries the entered number under the phoneNumber key.
            val number = HashMap<String, String>()
            number["phoneNumber"] = ed_phone.text.toString()
            RemoteDataSource().getSmsCoroutine(number)
            countdown = 60  //倒计时重置
            // sendEmptyMessage posts with no delay, so the first tick disables tv_send almost at
            // once. That stops a second tap from restarting the countdown midway.
            timerHandler.sendEmptyMessage(messageWhat)
        }

        btn_confirm.onClick {    //点击确认，将手机号码链接到账号
            // The code is not checked locally. It is only sent to the server together with the
            // number.
            if (!TextUtils.isEmpty(ed_phone.text) && !TextUtils.isEmpty(ed_code.text)) {
                if (isInternetAvailable()) {
                    //有网络，提交手机号
                    CoroutineScope(Dispatchers.Main).launch {
                        try {
                            val setting = SettingSecureBean()   //设置手机号码
                            setting.mobile = ed_phone.text.toString()
                            setting.verifyCode = ed_code.text.toString()
                            val apiService =
                                EasyRetrofitClient(1).service
                            val result = apiService.setPhone(setting)
                            // Only code 200 counts as success. Any other code goes through the
                            // login-expiry check before its message is shown.
                            if (result.code == 200) {
                                dismiss()  //隐藏弹窗
                                EventBus.getDefault().post(FromLoginMsg(1))
                            } else {
                                if (ToastUtils2.isLoginInvalid(result.code, result.message)) {
                                    ToastUtils2.goLogin(activity)
                                } else {
                                    ToastUtils2.showToast(result.message)
                                }
                            }
                        } catch (e: Exception) {
                            // Any exception from building the client or making the call is shown
                            // as its toString text and is not rethrown.
                            ToastUtils2.showToast(e.toString())
                        }
                    }
                } else {
                    ToastUtils2.showToast("网络连接失败")
                }
            }

        }

    }

    /**
     * Same 80% width as the confirm, delete and logout dialogs.
     */
    override fun setWidthScale(): Float {
        return .8f
    }

    override fun setEnterAnim(): AnimatorSet? {
        return null
    }

    override fun setExitAnim(): AnimatorSet? {
        return null
    }
}
