package com.cytaria.all.accounting.ui.home

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import app.accounting.adapter.ClockAdapter
import app.ui.dialog.TimePickerDialog
import com.cytaria.all.accounting.R
import com.cytaria.all.accounting.bean.ClockBean
import com.cytaria.all.accounting.ui.base.BaseEasyActivity
import com.cytaria.all.accounting.util.RxUtils
import com.cytaria.all.accounting.util.SharedPreUtils
import com.cytaria.all.accounting.util.StatusBarUtil
import kotlinx.android.synthetic.main.activity_clock_easy.*

/**
 * The reminder times ("HH:mm"), kept on the device under "clockList"; adds one through
 * TimePickerDialog and leads to the notification settings (HowSetEasyActivity).
 */
class ClockEasyActivity : BaseEasyActivity() {
    private val clockAdapter = ClockAdapter()

    override fun setLayoutId(): Int {
        return R.layout.activity_clock_easy
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, rl_top)
        rv_clock.layoutManager = LinearLayoutManager(this)
        rv_clock.adapter = clockAdapter
    }

    override fun initData() {
        clockAdapter.setList(SharedPreUtils.getInstance().getDataList<ClockBean>("clockList"))
        RxUtils.doubleClick(iv_back, object : RxUtils.OnEvent {
            override fun onEventClick() {
                finish()
            }
        })
        RxUtils.doubleClick(tv_add_clock, object : RxUtils.OnEvent {
            override fun onEventClick() {
                val dialog = TimePickerDialog(this@ClockEasyActivity)
                dialog.listener = object : TimePickerDialog.TimePickerCallback {
                    override fun onYes(time: String) {
                        clockAdapter.addData(ClockBean(time))
                        SharedPreUtils.getInstance().setDataList("clockList", clockAdapter.data)
                        dialog.dismiss()
                    }

                    override fun onNo() {
                        dialog.dismiss()
                    }
                }
                dialog.show()
            }
        })
        RxUtils.doubleClick(tv_how_set, object : RxUtils.OnEvent {
            override fun onEventClick() {
                startActivity(Intent(this@ClockEasyActivity, HowSetEasyActivity::class.java))
            }
        })
    }
}
