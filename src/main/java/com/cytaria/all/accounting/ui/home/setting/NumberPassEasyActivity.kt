/*
 * Shows a four-dot number keypad that creates a privacy password in two matching entries, checks
 * the stored one to unlock (by digits or fingerprint), or removes it on the server. The mode
 * depends on the intent extras and on whether the server returns a password. initData reads the
 * flags and starts getPass, which loads the password asynchronously. Until that load finishes,
 * privacyPassword stays empty, so setPass treats key presses as creating a password. Each key goes
 * through onClick to setPass, which keeps passNumber, the img dots and the isSecond/contrast pair
 * in step. Outcomes leave through setResult(432, mainIntent), FromLoginMsg posts on EventBus, and
 * finish.
 */
package com.cytaria.all.accounting.ui.home.setting

import android.annotation.SuppressLint
import android.content.Intent
import android.hardware.fingerprint.FingerprintManager
import android.os.Bundle
import android.os.CancellationSignal
import android.text.TextUtils
import android.view.View
import android.view.animation.Animation
import android.view.animation.CycleInterpolator
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.cytaria.all.accounting.R
import com.cytaria.all.accounting.api.EasyRetrofitClient
import com.cytaria.all.accounting.bean.CancelPasswordBean
import com.cytaria.all.accounting.bean.FromLoginMsg
import com.cytaria.all.accounting.bean.QuerySecurityBean
import com.cytaria.all.accounting.bean.SetPasswordBean
import com.cytaria.all.accounting.ui.MainEasyActivity
import com.cytaria.all.accounting.ui.base.BaseEasyActivity
import com.cytaria.all.accounting.util.ResourceUtils
import com.cytaria.all.accounting.util.RxUtils
import com.cytaria.all.accounting.util.SharedPreUtils
import com.cytaria.all.accounting.util.StatusBarUtil
import com.cytaria.all.accounting.util.isInternetAvailable

import app.ui.dialog.ConfirmDialog

import common.util.ToastUtils2

import kotlinx.android.synthetic.main.app_easy_activity_number_pass.*

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import java.util.Timer
import java.util.TimerTask

import org.greenrobot.eventbus.EventBus

/**
 * The unchecked-cast suppression covers the cast of result.data to QuerySecurityBean in getPass.
 */
@Suppress("UNCHECKED_CAST")
class NumberPassEasyActivity : BaseEasyActivity(), View.OnClickListener {
    /**
     * The four dot views, in entry order, so index passNumber.length - 1 is the dot for the digit
     * just typed or about to be deleted.
     */
    var img = ArrayList<ImageView>()
    var isHand = false
    private var isChecked = false
    /**
     * Digits typed in the current round, at most four, because setPass stops appending at length
     * 4.
     */
    var passNumber = ""
    /**
     * The first entry while creating a password, kept so the second entry can be compared against
     * it.
     */
    var contrast = ""
    /**
     * False during the first creation entry and true during the confirmation entry; a mismatch
     * sets it back to false.
     */
    var isSecond = false
    var isCode = false
    /**
     * The password loaded by getPass; empty means none is set yet, which selects creation mode in
     * setPass.
     */
    var privacyPassword: String = ""
    var timer: Timer = Timer()
    /**
     * Read from the "splash" extra and passed on as "index" in mainIntent.
     */
    var isSplash = 0
    /**
     * When this is 1, onDestroy posts FromLoginMsg(444).
     */
    var formMain = 0
    /**
     * Built once in initData and returned with result code 432 on every successful unlock, whether
     * by digits or fingerprint.
     */
    var mainIntent: Intent? = null
    private var securityJob: Job? = null
    private var setPasswordJob: Job? = null
    private var cancelPasswordJob: Job? = null
    private var resetPasswordJob: Job? = null

    override fun setLayoutId(): Int {
        return R.layout.app_easy_activity_number_pass
    }

    /**
     * Builds a shake for a wrong entry: a 20 px horizontal translation driven by a cycle
     * interpolator. With repeatCount 2 it plays three times at 100 ms each, so about 300 ms in
     * total. A new instance is made for each dot.
     */
    private fun ivAnimation(): Animation {
        val animation: Animation = TranslateAnimation(0F, 20F, 0F, 0F)
        val cycleInterpolator = CycleInterpolator(2F)            // 周期数为2
        animation.interpolator = cycleInterpolator
        animation.repeatCount = 2
        animation.duration = 100
        return animation
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById<ConstraintLayout>(R.id.rl_top))
    }

    /**
     * Shared by every fingerprint request made from onResume; cancelling it in onDestroy stops any
     * pending request.
     */
    private var mCancellationSignal = CancellationSignal()
    private var mFingerprintManager: FingerprintManager? = null
    override fun initData() {
        // The order of these adds fixes which dot each digit position lights.
        img.add(findViewById(R.id.iv_one))
        img.add(findViewById(R.id.iv_two))
        img.add(findViewById(R.id.iv_three))
        img.add(findViewById(R.id.iv_four))
        isChecked = intent.getBooleanExtra("isChecked", false)
        isHand = intent.getBooleanExtra("isHand", false)
        isCode = intent.getBooleanExtra("isCode", false)
        isSplash = intent.getIntExtra("splash", 0)
        formMain = intent.getIntExtra("formMain", 0)
        // CLEAR_TOP plus the "tag", "index" and "fromTag" extras go back to the caller as result
        // data; this activity does not start MainEasyActivity itself.
        mainIntent = Intent(this, MainEasyActivity::class.java)
        mainIntent!!.putExtra("tag", "splash")
        mainIntent!!.putExtra("index", isSplash)
        mainIntent!!.putExtra("fromTag", 1)
        mainIntent!!.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        // Asynchronous: privacyPassword is only filled in once the query returns.
        getPass()
        RxUtils.doubleClick(tv_forget, object : RxUtils.OnEvent {
            override fun onEventClick() {
                val resetDialog = ConfirmDialog(this@NumberPassEasyActivity)
                resetDialog.listener = object : ConfirmDialog.ConfirmListener {
                    override fun onYes() {
                        // Clearing both flags sends later entries on this screen to the final
                        // branch of setPass, not the unlock branch.
                        isCode = false
                        isHand = false
                        if (isInternetAvailable()) {
                            resetPasswordJob = CoroutineScope(Dispatchers.Main).launch {
                                try {
                                    val service = EasyRetrofitClient(1).service
                                    val result = service.resetPrivacyPassword()
                                    if (result.code == 200) {
                                        ToastUtils2.showToast("重置密码消息已发送至您的手机")
                                    } else {
                                        ToastUtils2.showToast(result.message)
                                    }
                                } catch (e: Exception) {
                                    ToastUtils2.showToast(e.toString())
                                }
                                // Runs after success, a server error or an exception alike.
                                // getPass then reloads the password and refreshes the title and
                                // buttons.
                                resetDialog.dismiss()
                                getPass()
                            }
                        } else {
                            ToastUtils2.showToast("网络连接失败")
                        }
                    }

                    override fun onNo() {
                        resetDialog.dismiss()
                    }
                }
                resetDialog.show()
            }
        })
    }

    /**
     * Handles results of the fingerprint request started in onResume. Success unlocks the same way
     * a correct digit entry does; failure only updates the message and icon and leaves the screen
     * open.
     */
    @SuppressLint("ResourceAsColor")
    private val mAuthenticationCallback =
        object : FingerprintManager.AuthenticationCallback() {
            override fun onAuthenticationError(errMsgId: Int, errString: CharSequence?) {
                super.onAuthenticationError(errMsgId, errString)
                // Only lockout gets a message here; other error codes leave the screen unchanged.
                if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                    findViewById<TextView>(R.id.tv_msg).setText("失败次数过多，请稍后尝试")
                    findViewById<TextView>(R.id.tv_msg)
                        .setTextColor(resources.getColor(R.color.red_255_64_0))
                    return
                }
            }

            override fun onAuthenticationHelp(helpMsgId: Int, helpString: CharSequence?) {
                super.onAuthenticationHelp(helpMsgId, helpString)
            }

            override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult?) {
                super.onAuthenticationSucceeded(result)
                findViewById<TextView>(R.id.tv_msg).setText("指纹解锁成功")
                findViewById<TextView>(R.id.tv_msg)
                    .setTextColor(resources.getColor(R.color.common_text_color_green))
                findViewById<ImageView>(R.id.iv_hand).setImageDrawable(
                    ResourceUtils.getDrawable(
                        R.drawable.icon_shuo
                    )
                )
                // Lights all four dots so a fingerprint unlock looks the same as a full correct
                // entry.
                for (item in img) {
                    item.setImageDrawable(ResourceUtils.getDrawable(R.drawable.shape_circle_green_big))
                }
                setResult(432, mainIntent)
                finish()
            }

            // Called for a fingerprint that is not recognised. The request is not cancelled here,
            // so the user can try again.
            override fun onAuthenticationFailed() {
                super.onAuthenticationFailed()
                findViewById<TextView>(R.id.tv_msg).setText("指纹识别失败，请重试")
                findViewById<TextView>(R.id.tv_msg)
                    .setTextColor(resources.getColor(R.color.red_255_64_0))
                findViewById<ImageView>(R.id.iv_hand).setImageDrawable(
                    ResourceUtils.getDrawable(
                        R.drawable.icon_cuo
                    )
                )
            }
        }


    /**
     * Each digit view calls setPass with its own digit. Delete and back work directly on the state
     * here.
     */
    override fun onClick(v: View?) {
        when (v) {
            tv_0 -> {
                setPass("0")
            }
            tv_1 -> {
                setPass("1")
            }
            tv_2 -> {
                setPass("2")
            }
            tv_3 -> {
                setPass("3")
            }
            tv_4 -> {
                setPass("4")
            }
            tv_5 -> {
                setPass("5")
            }
            tv_6 -> {
                setPass("6")
            }
            tv_7 -> {
                setPass("7")
            }
            tv_8 -> {
                setPass("8")
            }
            tv_9 -> {
                setPass("9")
            }
            iv_delete -> {
                // Nothing happens on an empty entry. For "12", dot index 1 is whitened and
                // passNumber becomes "1".
                if (passNumber.isNotEmpty()) {
                    img[passNumber.length - 1].setImageDrawable(
                        ResourceUtils.getDrawable(
                            R.drawable.shape_circle_white
                        )
                    )
                    passNumber = passNumber.substring(0, passNumber.length - 1)
                }
            }
            iv_back -> {
                // Leaving via the back arrow posts message 1 in fingerprint mode and 3 otherwise,
                // the reverse of the pair onDestroy posts.
                if (isHand) {
                    EventBus.getDefault().post(FromLoginMsg(1))
                } else {
                    EventBus.getDefault().post(FromLoginMsg(3))
                }
                finish()
            }
        }
    }

    /**
     * Appends the digit, lights its dot, then picks a mode. An empty privacyPassword means
     * creation; isCode or isHand means unlock; otherwise entering the stored password cancels it
     * on the server.
     */
    private fun setPass(num: String) {
        if (passNumber.length < 4) {
            passNumber += num
        }
        // With four digits already present, nothing is appended and the fourth dot is lit again.
        img[passNumber.length - 1].setImageDrawable(ResourceUtils.getDrawable(R.drawable.shape_circle_green_big))
        if (TextUtils.isEmpty(privacyPassword)) {
            // Example: the first entry "1234" becomes contrast, the dots clear and the title asks
            // for confirmation. A second "1234" is sent to setPassword; "1235" restarts creation
            // from the first entry.
            if (passNumber.length == 4 && !isSecond)                      // 第二次输入密码
            {
                isSecond = true
                contrast = passNumber
                passNumber = ""
                tv_top.text = "确认4位数字密码"
                for (item in img) {
                    item.setImageDrawable(ResourceUtils.getDrawable(R.drawable.shape_circle_white))
                }
            } else if (passNumber.length == 4 && isSecond) {
                if (TextUtils.equals(passNumber, contrast)) {
                    if (isInternetAvailable()) {
                        // Both request fields come from equal strings, since this branch runs only
                        // after the two entries matched.
                        setPasswordJob = CoroutineScope(Dispatchers.Main).launch {
                            try {
                                val setPasswordBean = SetPasswordBean()
                                setPasswordBean.confirmPrivacyPassword = contrast
                                setPasswordBean.privacyPassword = passNumber
                                val service = EasyRetrofitClient(1).service
                                val result = service.setPassword(setPasswordBean)
                                if (result.code == 200) {
                                    isChecked = true
                                    EventBus.getDefault().post(FromLoginMsg(1))
                                    finish()
                                } else {
                                    // A response that ToastUtils2 treats as an invalid login goes
                                    // to the login flow instead of showing a toast.
                                    if (ToastUtils2.isLoginInvalid(result.code, result.message)) {
                                        ToastUtils2.goLogin(this@NumberPassEasyActivity)
                                    } else {
                                        ToastUtils2.showToast(result.message)
                                    }
                                }
                            } catch (e: Exception) {
                                ToastUtils2.showToast(e.toString())
                            }
                        }
                    } else {
                        ToastUtils2.showToast("网络连接失败")
                    }

                } else {
                    isSecond = false
                    contrast = ""
                    passNumber = ""
                    tv_top.text = "创建4位数字密码"
                    ToastUtils2.showToast("两次输入密码不一致，请重新输入")
                    startIvAnimation()
                }
            }
        } else if (isCode || isHand) {
            if (TextUtils.equals(passNumber, privacyPassword)) {
                setResult(432, mainIntent)
                finish()
            } else if (!TextUtils.equals(passNumber, privacyPassword) && passNumber.length == 4) {
                passNumber = ""
                ToastUtils2.showToast("您输入的密码不正确，请重新输入")
                startIvAnimation()
            }
        } else {
            // Neither unlock flag is set, so typing the stored password confirms that it should be
            // removed.
            if (TextUtils.equals(passNumber, privacyPassword)) {
                if (isInternetAvailable()) {
                    cancelPasswordJob = CoroutineScope(Dispatchers.Main).launch {
                        try {
                            val cancelPasswordBean = CancelPasswordBean()
                            cancelPasswordBean.privacyPassword = passNumber
                            val service = EasyRetrofitClient(1).service
                            val result = service.cancelPassword(cancelPasswordBean)
                            if (result.code == 200) {
                                // After a successful cancel, the saved "isHand" preference is set
                                // to false and FromLoginMsg(2) is posted before closing.
                                SharedPreUtils.getInstance().setParam("isHand", false)
                                EventBus.getDefault().post(FromLoginMsg(2))
                                finish()
                            } else {
                                ToastUtils2.showToast(result.message)
                            }
                        } catch (e: Exception) {
                            ToastUtils2.showToast(e.toString())
                        }
                    }
                } else {
                    ToastUtils2.showToast("网络连接失败")
                }
            } else if (!TextUtils.equals(passNumber, privacyPassword) && passNumber.length == 4) {
                // The dots are whitened inside startIvAnimation, so only passNumber needs
                // resetting here.
                passNumber = ""
                ToastUtils2.showToast("您输入的密码不正确，请重新输入")
                startIvAnimation()
            }
        }
    }

    /**
     * Resets every dot to empty and shakes each one; used after any rejected entry.
     */
    private fun startIvAnimation() {
        for (item in img) {
            item.setImageDrawable(ResourceUtils.getDrawable(R.drawable.shape_circle_white))
            item.startAnimation(ivAnimation())
        }
    }

    override fun onBackPressed() {
        // The system back key does nothing once a password exists in code-entry mode. Only the
        // on-screen back arrow in onClick can close the screen then.
        if (!TextUtils.isEmpty(privacyPassword) && isCode) {
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Asks the server for the security settings, stores the password in memory and in
     * SharedPreUtils under "pass", then sets up the title and buttons. It runs on the main
     * dispatcher, so view updates can follow the suspend call directly.
     */
    fun getPass() {
        if (isInternetAvailable()) {
            securityJob = CoroutineScope(Dispatchers.Main).launch {
                try {
                    val service = EasyRetrofitClient(1).service
                    val result = service.getQuerySecurity()
                    if (result.code == 200) {
                        privacyPassword =
                            (result.data as QuerySecurityBean).privacyPassword
                        SharedPreUtils.getInstance()
                            .setParam("pass", privacyPassword)
                        // With a password present, "forget" is shown. When opened with isChecked,
                        // the cancel title and back arrow appear too. The isCode title set below
                        // overrides the cancel title.
                        if (!TextUtils.isEmpty(privacyPassword)) {
                            if (isChecked) {
                                tv_top.text = "取消4位数字密码"
                                iv_back.visibility = View.VISIBLE
                            }
                            tv_forget.visibility = View.VISIBLE
                        }
                        if (isCode) {
                            tv_top.text = "输入4位数字密码"
                        }
                    } else {
                        if (ToastUtils2.isLoginInvalid(result.code, result.message)) {
                            ToastUtils2.goLogin(this@NumberPassEasyActivity)
                        } else {
                            ToastUtils2.showToast(result.message)
                        }
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    ToastUtils2.showToast(e.toString())
                }
            }
        } else {
            ToastUtils2.showToast("网络连接失败")
        }
    }


    /**
     * Posts FromLoginMsg(444) first when opened from main, then 3 in fingerprint mode or 1
     * otherwise. It then stops the fingerprint request, the timer and the security query.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (formMain == 1)
            EventBus.getDefault().post(FromLoginMsg(444))
        if (isHand) {
            EventBus.getDefault().post(FromLoginMsg(3))
        } else {
            EventBus.getDefault().post(FromLoginMsg(1))
        }
        mCancellationSignal.cancel()
        timer.cancel()
        securityJob?.cancel()
    }

    override fun onResume() {
        super.onResume()
        // Fingerprint mode resets the message and icon each time the screen resumes and shows the
        // unlock title, "forget" and the fingerprint icon.
        if (isHand) {
            findViewById<TextView>(R.id.tv_msg).setText("")
            findViewById<ImageView>(R.id.iv_hand).setImageDrawable(
                ResourceUtils.getDrawable(
                    R.drawable.mdtp_ic_fingerprint_success
                )
            )
            findViewById<TextView>(R.id.tv_forget).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_top).setText("输入4位数字密码")
            findViewById<ImageView>(R.id.iv_hand).visibility = View.VISIBLE
            // Starts fingerprint authentication 1000 ms later on the timer's background thread.
            // There is no crypto object, flags are 0 and no handler is given. Each resume
            // schedules another task on the same timer.
            timer.schedule(object : TimerTask() {
                override fun run() {
                    mFingerprintManager = getSystemService(FingerprintManager::class.java)
                    mFingerprintManager!!.authenticate(
                        null, mCancellationSignal, 0,
                        mAuthenticationCallback, null
                    )
                }
            }, 1000)
        } else {
            findViewById<ImageView>(R.id.iv_hand).visibility = View.GONE
        }
    }

}
