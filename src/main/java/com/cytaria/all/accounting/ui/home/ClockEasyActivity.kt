/*
 * Every change writes the adapter's whole list back under "clockList" and then calls setAlarms, so
 * the stored list and the alarms are rebuilt together. Alarms are keyed by minute of day, so each
 * distinct time has one repeating RTC_WAKEUP alarm, and setting a time again replaces its alarm
 * rather than adding another. Removing a row cancels its alarm before the kept times are set
 * again.
 */
package com.cytaria.all.accounting.ui.home

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.accounting.adapter.ClockAdapter
import app.ui.dialog.TimePickerDialog
import com.cytaria.all.accounting.R
import com.cytaria.all.accounting.bean.ClockBean
import com.cytaria.all.accounting.service.ClockReceiver
import com.cytaria.all.accounting.ui.base.BaseEasyActivity
import com.cytaria.all.accounting.util.RxUtils
import com.cytaria.all.accounting.util.SharedPreUtils
import com.cytaria.all.accounting.util.StatusBarUtil
import com.yanzhenjie.recyclerview.SwipeMenuItem
import kotlinx.android.synthetic.main.activity_clock_easy.*
import java.util.Calendar

/**
 * The reminder times ("HH:mm"), kept on the device under "clockList"; adds one through
 * TimePickerDialog, removes one through its row's swipe menu, sets a daily alarm at each (ClockReceiver
 * posts FrontNotifyTime's reminder) and leads to the notification settings (HowSetEasyActivity).
 */
class ClockEasyActivity : BaseEasyActivity() {
    private val clockAdapter = ClockAdapter()

    override fun setLayoutId(): Int {
        return R.layout.activity_clock_easy
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, rl_top)
        rv_clock.layoutManager = LinearLayoutManager(this)
        // Every row gets the same single red "删除" item, 67dp wide and full row height.
        rv_clock.setSwipeMenuCreator { _, rightMenu, _ ->
            val deleteItem = SwipeMenuItem(this)
            deleteItem.setBackground(ColorDrawable(resources.getColor(R.color.color_FF3B3B)))
            deleteItem.setText("删除")
            deleteItem.setTextColor(resources.getColor(R.color.white))
            // 67dp in pixels, e.g. 67 × density 3.0 gives 201px.
            deleteItem.setWidth((67 * resources.displayMetrics.density).toInt())
            deleteItem.setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
            rightMenu.addMenuItem(deleteItem)
        }
        rv_clock.setOnItemMenuClickListener { bridge, position ->
            bridge.closeMenu()
            // Read before removeAt, since the row is gone afterwards.
            val removed = clockAdapter.data[position].time
            clockAdapter.removeAt(position)
            // Saves the list after the removal, so a restart doesn't bring the time back.
            SharedPreUtils.getInstance().setDataList("clockList", clockAdapter.data)
            setAlarms(removed)
        }
        rv_clock.adapter = clockAdapter
    }

    override fun initData() {
        // Restores the saved times; alarms are set only on add or remove, not here.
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
                        // A time already in the list is added again and shares the existing alarm,
                        // since the request code comes from the time.
                        clockAdapter.addData(ClockBean(time))
                        SharedPreUtils.getInstance().setDataList("clockList", clockAdapter.data)
                        setAlarms(null)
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

    /** Cancels the alarm of a removed time and sets a daily one at each kept time. */
    private fun setAlarms(removed: String?) {
        val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Cancelling first matters when one of two equal times is removed: the loop below sets
        // that alarm again for the kept copy.
        removed?.let { alarmManager.cancel(alarmIntent(it)) }
        for (clock in clockAdapter.data) {
            // Expects "HH:mm"; any other shape makes the destructuring or toInt throw.
            val (hour, minute) = clock.time.split(":").map { it.toInt() }
            val calendar = Calendar.getInstance()
            calendar.set(Calendar.HOUR_OF_DAY, hour)
            calendar.set(Calendar.MINUTE, minute)
            calendar.set(Calendar.SECOND, 0)
            // A time already past today moves to tomorrow, e.g. at 21:00 an "08:30" alarm first
            // fires at 08:30 the next day, while "22:00" fires tonight.
            if (calendar.timeInMillis <= System.currentTimeMillis()) calendar.add(Calendar.DAY_OF_MONTH, 1)
            // INTERVAL_DAY repeats it every day from that first time.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, AlarmManager.INTERVAL_DAY, alarmIntent(clock.time))
        }
    }

    /** One broadcast per time, told apart by its minute of the day as the request code. */
    private fun alarmIntent(time: String): PendingIntent {
        val (hour, minute) = time.split(":").map { it.toInt() }
        // The request code is the minute of the day, e.g. "08:30" gives 8 × 60 + 30 = 510, one
        // code per time from 0 to 1439; the Intent is the same for every time, so only the code
        // keeps the alarms apart.
        return PendingIntent.getBroadcast(this, hour * 60 + minute, Intent(this, ClockReceiver::class.java), PendingIntent.FLAG_UPDATE_CURRENT)
    }
}
