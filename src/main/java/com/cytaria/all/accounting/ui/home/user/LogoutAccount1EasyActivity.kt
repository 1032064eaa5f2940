/*
 * Shows the first step of account deletion, where the user must tick an agreement box before the
 * next button opens the second step. The deletion agreement can also be opened in a web page from
 * here. The box's state sets the next button's look and is checked again on every click before
 * moving on. The second step is started for result with request code 1000. When it comes back with
 * result code 1000, this screen hands the same code to its own caller and closes, so a finished
 * deletion closes both screens.
 */
package com.cytaria.all.accounting.ui.home.user

import android.content.Intent
import android.os.Bundle
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.cytaria.all.accounting.R
import com.cytaria.all.accounting.ui.base.BaseEasyActivity
import com.cytaria.all.accounting.ui.wb.WebHelper
import com.cytaria.all.accounting.util.RxUtils
import com.cytaria.all.accounting.util.StatusBarUtil
import common.util.ToastUtils2

class LogoutAccount1EasyActivity : BaseEasyActivity() {
    override fun setLayoutId(): Int {
        return R.layout.activity_logout_account_1
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_title))
    }

    override fun initData() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        // Tapping anywhere on the row flips the box; setting isChecked also fires the listener
        // below, so both paths restyle the button the same way.
        findViewById<LinearLayout>(R.id.ll_select_agree).setOnClickListener {
            if (findViewById<CheckBox>(R.id.cb_select_agree).isChecked()) {
                findViewById<CheckBox>(R.id.cb_select_agree).isChecked = !findViewById<CheckBox>(R.id.cb_select_agree).isChecked()
                findViewById<TextView>(R.id.tv_next).setBackgroundDrawable(resources.getDrawable(R.drawable.bt_bg))
                findViewById<TextView>(R.id.tv_next).setTextColor(resources.getColor(R.color.white_alpha_60))
            } else {
                findViewById<CheckBox>(R.id.cb_select_agree).isChecked = !findViewById<CheckBox>(R.id.cb_select_agree).isChecked()
                findViewById<TextView>(R.id.tv_next).setBackgroundDrawable(resources.getDrawable(R.drawable.bt_anc_bg))
                findViewById<TextView>(R.id.tv_next).setTextColor(resources.getColor(R.color.white))

            }
        }
        // Keeps the next button in step with the box: the bt_anc_bg style with white text when
        // checked, and bt_bg with white_alpha_60 text when not.
        findViewById<CheckBox>(R.id.cb_select_agree).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                findViewById<TextView>(R.id.tv_next).setBackgroundDrawable(resources.getDrawable(R.drawable.bt_anc_bg))
                findViewById<TextView>(R.id.tv_next).setTextColor(resources.getColor(R.color.white))

            } else {
                findViewById<TextView>(R.id.tv_next).setBackgroundDrawable(resources.getDrawable(R.drawable.bt_bg))
                findViewById<TextView>(R.id.tv_next).setTextColor(resources.getColor(R.color.white_alpha_60))

            }
        }
        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_next),object : RxUtils.OnEvent{
            override fun onEventClick() {
                // The box is read at click time, so its state at the tap decides between opening
                // step two and a toast asking the user to agree first.
                if (findViewById<CheckBox>(R.id.cb_select_agree).isChecked()) {
                    val intent = Intent(this@LogoutAccount1EasyActivity, LogoutAccount2EasyActivity::class.java)
                    startActivityForResult(intent,1000)
                } else {
                    ToastUtils2.showToast("请先阅读并同意注销协议")
                }
            }

        })


        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_agreement),object : RxUtils.OnEvent{
            override fun onEventClick() {
                WebHelper.showWeb(this@LogoutAccount1EasyActivity, "https://h5.app-host.example/agreement/jdjz/logoff.html", "注销协议",3)
            }

        })
    }

    /**
     * Only result code 1000 is acted on, and the request code is not checked, so backing out of
     * step two leaves this screen open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == 1000) {
            setResult(1000,intent)
            finish()
        }
    }

}
