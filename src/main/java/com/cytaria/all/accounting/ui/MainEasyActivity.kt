/*
 * Runs the main screen. When started with type 1 it may check a stored privacy password and open a
 * number-pass screen; initView then registers with EventBus, fetches the user if none is cached,
 * and adds the home fragment to the container. The user and security requests run as coroutines on
 * the main dispatcher, held in userJob and securityJob. Back presses use firstTime, loadTime and
 * isReload to require a second press within two seconds and sometimes delay the final finish. A
 * sticky FromLoginMsg with tag 333 reopens the pass screen whenever a password is stored.
 */
package com.cytaria.all.accounting.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.widget.Toast

import com.cytaria.all.accounting.R
import com.cytaria.all.accounting.api.EasyRetrofitClient
import com.cytaria.all.accounting.bean.FromLoginMsg
import com.cytaria.all.accounting.bean.UserBeanMsg
import com.cytaria.all.accounting.ui.base.BaseEasyActivity
import com.cytaria.all.accounting.ui.home.HomeEasyFragment
import com.cytaria.all.accounting.ui.home.setting.NumberPassEasyActivity
import com.cytaria.all.accounting.util.MmkvUtil
import com.cytaria.all.accounting.util.SPUtils
import com.cytaria.all.accounting.util.SharedPreUtils
import com.cytaria.all.accounting.util.isInternetAvailable
import com.umeng.analytics.MobclickAgent

import common.util.ToastUtils2

import com.gyf.immersionbar.ImmersionBar

import kotlinx.android.synthetic.main.activity_main_easy.*
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import app.user.UserManager

class MainEasyActivity : BaseEasyActivity() {

    override fun setLayoutId() = R.layout.activity_main_easy

    /**
     * Time of the last back press that showed the exit toast; starting at 0 means the first press
     * is always more than 2000 ms after it.
     */
    private var firstTime: Long = 0
    /**
     * Set when initView runs and again after the one-hour close, and compared with back-press
     * times.
     */
    private var loadTime: Long = 0

    /**
     * Written by a first back press and read by the second one to choose between an immediate and
     * a delayed finish.
     */
    var isReload = false

    private var homeFragment: HomeEasyFragment? = null

    private var securityJob: Job? = null
    private var userJob: Job? = null


    /**
     * Casts homeFragment without a null check, so it must run after initView has created the
     * fragment, as it does there.
     */
    private fun setDefaultFragment() {
        ImmersionBar.with(this).statusBarDarkFont(false, 0.2f).init()
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        homeFragment.let {
            transaction.add(
                R.id.container,
                it as HomeEasyFragment
            )
        }
        transaction.commit()

        ll_one.isSelected = true
        tv_one.setTextColor(resources.getColor(R.color.blue_5289FF))
        iv_one.setImageResource(R.mipmap.ic_homegzc)

    }

    /**
     * Resets all three tabs to their unselected look; the tab-one click handler calls this before
     * marking tab one selected again.
     */
    private fun updateDefault() {
        ll_one.isSelected = false
        ll_three.isSelected = false
        ll_four.isSelected = false

        tv_one.setTextColor(resources.getColor(R.color.text333))
        tv_three.setTextColor(resources.getColor(R.color.text333))
        tv_four.setTextColor(resources.getColor(R.color.text333))

        iv_one.setImageResource(R.mipmap.ic_homewgc)
        iv_three.setImageResource(R.mipmap.ic_mode)
        iv_four.setImageResource(R.mipmap.ic_my)
    }
    /**
     * Created with no looper argument while the activity is built, so it posts the delayed finish
     * to that thread's looper.
     */
    val handler = Handler()
    /**
     * Example: with loadTime at 0 ms and a first press at 4,000,000 ms, the gap exceeds 3,600,000,
     * so isReload becomes true and finish is called at once; a second press at 4,000,400 is 400 ms
     * later and schedules finish after 600 ms.
     */
    override fun onBackPressed() {
        val secondTime = System.currentTimeMillis()
        if (secondTime - firstTime > 2000) { //如果两次按键时间间隔大于2秒，则不退出
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show()
            firstTime = secondTime //更新firstTime
            // 距上次加载超过一小时则直接关闭并标记需要重新加载
            if (secondTime - loadTime > 60 * 1000 * 60) {
                isReload = true
                finish()
                // Moves loadTime forward so a further press does not satisfy the one-hour check
                // again straight away.
                loadTime = System.currentTimeMillis()
            } else {
                isReload = false
            }
        } else { //两次按键小于2秒时，退出应用
            if (isReload) {
                // The delay fills the rest of one second after the first press; for example, a 400
                // ms gap gives 1000 - 400 = 600 ms, and any gap over 1000 ms gives 0.
                var finishDelay: Long = 0
                if (secondTime - firstTime > 1000) {
                    finishDelay = 0
                } else {
                    finishDelay = 1000 - (secondTime - firstTime)
                }
                handler.postDelayed({
                    finish()
                }, finishDelay)
                // Cleared right away, before the posted finish runs, so the next press pair starts
                // from the non-reload path.
                isReload = false
            } else {
                finish()
            }
        }
    }


    override fun initView(savedInstanceState: Bundle?) {
        // Registered before any other setup, so a sticky FromLoginMsg posted earlier reaches
        // onEvent as soon as registration happens.
        EventBus.getDefault().register(this)
        if (isInternetAvailable()) {
            // The user is fetched only when none is cached; without a network connection it is not
            // fetched, and a toast is shown instead.
            if (UserManager.getInstance().userBean == null) {
                getUserBean()

            }
        } else {
            ToastUtils2.showToast("网络连接失败")
        }
        loadTime = System.currentTimeMillis()
        if (homeFragment == null) {
            homeFragment = HomeEasyFragment()
        }
        setDefaultFragment()
        // Clicks on a tab that is already selected return early, so the fragment is not shown
        // again and the event is not logged again.
        ll_one.setOnClickListener {
            if (ll_one.isSelected) {
                return@setOnClickListener
            }
            val fm = supportFragmentManager
            val fragmentTransaction = fm.beginTransaction()
            updateDefault()
            ImmersionBar.with(this).statusBarDarkFont(false, 0.2f).init()
            MobclickAgent.onEvent(this, "home")

            // Adds the fragment only if none exists; otherwise it shows the existing one instead
            // of adding a second copy.
            if (homeFragment == null) {
                homeFragment = HomeEasyFragment()
                fragmentTransaction.add(
                    R.id.container,
                    homeFragment as HomeEasyFragment
                )
            } else {
                fragmentTransaction.show(homeFragment as HomeEasyFragment)
            }
            tv_one.setTextColor(resources.getColor(R.color.text666))
            iv_one.setImageResource(R.mipmap.ic_homegzc)
            ll_one.isSelected = true
            fragmentTransaction.commit()
        }
    }


    override fun initData() {
    }

    /**
     * Sends the saved token only when it is non-empty. On code 200 with data it saves the new
     * token and user and posts UserBeanMsg(2). On code 501 with the message "请先登录" it clears the
     * token, the user, all SharedPreUtils data and the phone, and posts FromLoginMsg(-1) then
     * UserBeanMsg(2). Any other code or message is dropped without a message.
     */
    fun getUserBean() {
        val map = mutableMapOf<String, String>()
        var appToken = SPUtils.getInstance().getString("token", "")

        if (appToken.isNotEmpty()) {
            map["token"] = appToken
        }
        // The scope is not tied to the activity's lifecycle, so the job is kept for onDestroy to
        // cancel.
        userJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val response =
                    EasyRetrofitClient(1).service.getToken(map)
                if (response.code == 200 && response.data != null) {
                    SPUtils.getInstance().put("token", response.data!!.token)
                    UserManager.getInstance().userBean = response.data
                    EventBus.getDefault().post(UserBeanMsg(2))
                } else {
                    if (response.code == 501) {
                        if (response.message == null || response.message.isEmpty()) {

                        } else {
                            if (response.message.equals("请先登录")) {
                                SPUtils.getInstance().put("token", "")
                                UserManager.getInstance().userBean = null


                                EventBus.getDefault().post(FromLoginMsg(-1))
                                SharedPreUtils.getInstance().clearAllData()
                                MmkvUtil.set("phone", "")
                                ToastUtils2.showToast("登录失效，请重新登录")
                                EventBus.getDefault().post(UserBeanMsg(2))

                            }
                        }
                    }
                }
            } catch (e: CancellationException) {
                // Cancellation is passed on, so a cancel from onDestroy does not reach the general
                // handler below and show a toast.
                throw e
            } catch (e: Exception) {
                // Any other failure, such as a network or parsing error, is shown as a toast of
                // the exception text.
                ToastUtils2.showToast(e.toString())

            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The extra defaults to 0, so only an intent that puts type 1 starts the security query,
        // and only while logged in and online.
        val type = intent.getIntExtra("type", 0)
        if (type == 1) {
            if (ToastUtils2.isLogin()) {
                if (isInternetAvailable()) {
                    securityJob = CoroutineScope(Dispatchers.Main).launch {
                        try {
                            val service =
                                EasyRetrofitClient(1).service

                            val querysecurity = service
                                .getQuerySecurity()

                            if (querysecurity.code == 200) {
                                if (querysecurity.data != null) {
                                    // The privacyPassword is saved first and then read back; only
                                    // a non-empty stored value opens the pass screen.
                                    SharedPreUtils.getInstance()
                                        .setParam("pass", querysecurity.data!!.privacyPassword)
                                    if (!TextUtils.isEmpty(
                                            SharedPreUtils.getInstance().getParam(
                                                "pass",
                                                ""
                                            ).toString()
                                        )
                                    ) {
                                        val intent = Intent(
                                            this@MainEasyActivity,
                                            NumberPassEasyActivity::class.java
                                        )
                                        // Started with this flag, isCode true, the stored isHand
                                        // value and formMain 1, the same extras that onEvent
                                        // sends.
                                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                        intent.putExtra("isCode", true)
                                        val isHand =
                                            SharedPreUtils.getInstance()
                                                .getParam("isHand", false) as Boolean
                                        intent.putExtra("isHand", isHand)
                                        intent.putExtra("formMain", 1)
                                        startActivity(intent)
                                    }
                                } else {
                                    // A 200 response with no data clears both the stored password
                                    // and the isHand flag.
                                    SharedPreUtils.getInstance().setParam("pass", "")
                                    SharedPreUtils.getInstance().setParam("isHand", false)
                                }

                            } else {
                                // For other codes, an invalid-login result sends the user to the
                                // login screen; anything else shows the server message.
                                if (ToastUtils2.isLoginInvalid(
                                        querysecurity.code,
                                        querysecurity.message
                                    )
                                ) {
                                    ToastUtils2.goLogin(this@MainEasyActivity)
                                } else {
                                    ToastUtils2.showToast(querysecurity.message)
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


        }
    }

    /**
     * Cancels the user and security requests and unregisters, so neither runs on this screen once
     * it is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        securityJob?.cancel()
        userJob?.cancel()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Because the subscription is sticky, an event posted before registration is still delivered;
     * only tag 333 does anything, so the FromLoginMsg(-1) posted by getUserBean is ignored here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEvent(msg: FromLoginMsg) {
        if (msg.tag == 333) {
            if (!TextUtils.isEmpty(SharedPreUtils.getInstance().getParam("pass", "").toString())) {
                val intent = Intent(this, NumberPassEasyActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.putExtra("isCode", true)
                val isHand = SharedPreUtils.getInstance().getParam("isHand", false) as Boolean
                intent.putExtra("isHand", isHand)
                intent.putExtra("formMain", 1)
                startActivity(intent)
            }

        }
    }
}
