/*
 * Shows the About screen. initView wires the back button to finish the activity. initData pads the
 * top bar for the status bar, switches the status bar to dark mode and fills in the title and
 * version text.
 */
package com.cytaria.all.accounting.ui.mine

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.cytaria.all.accounting.R
import com.cytaria.all.accounting.ui.base.BaseEasyActivity
import com.cytaria.all.accounting.util.AppUtils
import com.cytaria.all.accounting.util.StatusBarUtil

class AboutUsEasyActivity:
    BaseEasyActivity() {

    override fun setLayoutId(): Int = R.layout.activity_aboutus

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }

    override fun initData() {
        StatusBarUtil.setPaddingSmart(this,findViewById<RelativeLayout>(R.id.rl_top))
        StatusBarUtil.darkMode(this)
        findViewById<TextView>(R.id.tv_title).text = "关于我们"
        // The version name gets a "V" prefix, so a version name of 1.2.0 is shown as "V1.2.0".
        findViewById<TextView>(R.id.tv_version).text = "V" +AppUtils.getAppVersionName()
    }

}
