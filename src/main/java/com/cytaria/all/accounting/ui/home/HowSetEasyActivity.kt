/*
 * Shows whether this app may post notifications and, when it may not, sends the user to the system
 * notification settings for the app. On Android O and later both the app-wide switch and the
 * "Notifa" channel must be on; before O only the app-wide switch is checked. initView and
 * getStatus run the same checks to set the tv_go label and whether it can be tapped, and the two
 * fields keep the latest result. Tapping tv_go runs getNotification, and onResume runs getStatus
 * again, so the button reflects any change the user made in settings once they come back.
 */
package com.cytaria.all.accounting.ui.home

import android.content.Intent
import android.os.Build
import android.os.Bundle

import com.cytaria.all.accounting.R
import com.cytaria.all.accounting.ui.base.BaseEasyActivity
import com.cytaria.all.accounting.util.NotificationsUtils
import com.cytaria.all.accounting.util.StatusBarUtil

import kotlinx.android.synthetic.main.health_activity_how_set.*

class HowSetEasyActivity : BaseEasyActivity() {

    /**
     * 通知栏是否开启
     */
    var notificationEnabled = false

    /**
     * 通知渠道是否开启
     */
    var notificationChannelEnabled = false

    // Request code sent with the settings intent; the status refresh after returning comes from
    // onResume, not from a result handler in this class.
    val REQUEST_NOTIFA = 1

    /**
     * 权限获取
     */
    private fun getNotification() {
        //判断通知栏权限是否开启
        notificationEnabled = NotificationsUtils.areNotificationsEnabled(context = this)
        // From O on, a disabled channel blocks its notifications even when the app-wide switch is
        // on, so settings is opened if either one is off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannelEnabled = NotificationsUtils.checkNotificationsChannelEnabled(
                context = this,
                channelID = "Notifa"
            )
            if (!notificationEnabled || !notificationChannelEnabled) {
                //去打开通知
                val intent = Intent()
                // The action and the package extra are the literal values of
                // Settings.ACTION_APP_NOTIFICATION_SETTINGS and Settings.EXTRA_APP_PACKAGE.
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                intent.putExtra("android.provider.extra.APP_PACKAGE", packageName)
                startActivityForResult(intent, REQUEST_NOTIFA)
            }
        } else {
            if (!notificationEnabled) {
                //去打开通知
                val intent = Intent()
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                // Before O the same settings screen is given the package name and uid under the
                // "app_package" and "app_uid" extra keys instead.
                intent.putExtra("app_package", packageName)
                intent.putExtra("app_uid", applicationInfo.uid)
                startActivityForResult(intent, REQUEST_NOTIFA)

            }
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.health_activity_how_set
    }

    // Back closes the screen; tv_go only does something while it is enabled, which is when a check
    // has failed.
    override fun initData() {
        iv_back.setOnClickListener {
            finish()
        }
        tv_go.setOnClickListener {
            getNotification()
        }
    }

    // Padding goes on rl_top for the status bar, then the button is set up as in getStatus, which
    // onResume repeats right after.
    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, rl_top)
        //判断通知栏权限是否开启
        notificationEnabled = NotificationsUtils.areNotificationsEnabled(context = this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannelEnabled = NotificationsUtils.checkNotificationsChannelEnabled(
                context = this,
                channelID = "Notifa"
            )
            if (!notificationEnabled || !notificationChannelEnabled) {
                tv_go.text = "去开启"
                tv_go.isEnabled = true
            } else {
                tv_go.text = "已开启"
                tv_go.isEnabled = false
            }
        } else {
            if (!notificationEnabled) {
                tv_go.text = "去开启"
                tv_go.isEnabled = true
            } else {
                tv_go.text = "已开启"
                tv_go.isEnabled = false
            }
        }
    }


    // Runs on first display and on every return from the settings screen, so the button reflects
    // the new state.
    override fun onResume() {
        super.onResume()
        getStatus()
    }

    private fun getStatus(){
        //判断通知栏权限是否开启
        notificationEnabled = NotificationsUtils.areNotificationsEnabled(context = this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannelEnabled = NotificationsUtils.checkNotificationsChannelEnabled(
                context = this,
                channelID = "Notifa"
            )
            // Like initView, the button stays enabled only while something is still off.
            if (!notificationEnabled || !notificationChannelEnabled) {
                tv_go.text = "去开启"
                tv_go.isEnabled = true
            } else {
                tv_go.text = "已开启"
                tv_go.isEnabled = false
            }
        } else {
            // Only this pre-O branch is wrapped in try, and any exception it throws is ignored.
            try {
                if (!notificationEnabled) {
                    tv_go.text = "去开启"
                    tv_go.isEnabled = true
                } else {
                    tv_go.text = "已开启"
                    tv_go.isEnabled = false
                }
            }catch (e:Exception){

            }

        }
    }

}
