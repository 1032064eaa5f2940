/*
 * Fetches the bill details behind a tapped line-chart point, fills the amount caption and the
 * marker list, then shows the activity's popup above that point. The screen width and the chart's
 * on-screen position decide which of three branches places the popup, each also moving the bottom
 * arrow so it stays under the point. popupWindow and chartMarkerAdapter must already be set, since
 * they are force-unwrapped. A short tap dismisses the popup after two seconds, while a long press
 * leaves it open.
 */
package com.cytaria.all.accounting.ui.home.bill

import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.github.mikephil.charting.charts.LineChart
import com.cytaria.all.accounting.R
import com.cytaria.all.accounting.api.EasyRetrofitClient
import common.util.ToastUtils2

/**
 * 折线弹窗
 */
internal suspend fun BillChartDetailsEasyActivity.showChartPopup(
    map: MutableMap<String, Any>,
    tvAmount: TextView,
    amount: String,
    x: Int,
    ivBottom: ImageView,
    view: View,
    y: Int,
    isLong: Boolean
) {
    try {
        val billData = EasyRetrofitClient(1).service.getBillDetails(map)
        if (billData.code == 200) {
            // statisticsMode 3 gives a monthly caption and any other mode a daily one, and
            // billType 1 means income, with every other value meaning expense.
            var totalAmount =
                if (statisticsMode == 3) if (billType == 1) "当月总收入：" else "当月总支出：" else if (billType == 1) "当日总收入：" else "当日总支出："
            tvAmount.text = "$totalAmount$amount"
            chartMarkerAdapter!!.setList(billData.data)
            chartMarkerAdapter!!.notifyDataSetChanged()
            //获取屏幕的宽高
            val dm = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(dm)
            val screenWidth = dm.widthPixels
            val location = IntArray(2)

            //获取Y轴点
            findViewById<LineChart>(R.id.line_chart).getLocationOnScreen(location)
            val screenHeight = location[1]
            //计算出来的高度
            popupWindow!!.contentView.measure(0, 0)
            val popupHeight = popupWindow!!.contentView.measuredHeight
            val popupWidth = popupWindow!!.contentView.measuredWidth
            val marginLeft = dp2px(21f)
            //如果右边显示不下
            if (x + popupWidth > screenWidth) {
                // Width left between the tap point and the right screen edge after the side
                // margin; the popup is moved left and the arrow shifted right by popupWidth - ww so
                // it still points at the tapped value.
                val ww = screenWidth - x - marginLeft
                val tabLayoutParams = ivBottom.layoutParams as LinearLayout.LayoutParams
                tabLayoutParams.setMargins(popupWidth - ww, 0, 0, 0) //(int left, int top, int right, int bottom)
                ivBottom.layoutParams = tabLayoutParams
                // The top is location[1] + y - popupHeight, so the popup's bottom sits on the
                // point: for example, a chart top of 400, y of 150 and height of 200 give a top of
                // 350.
                popupWindow!!.showAtLocation(view, Gravity.NO_GRAVITY, location[0] + x - 10 - (popupWidth - ww), location[1] + y - popupHeight)
                //如果左边显示不下
            } else if (x + marginLeft - popupWidth / 2 < 0) {
                val tabLayoutParams = ivBottom.layoutParams as LinearLayout.LayoutParams
                tabLayoutParams.setMargins(x + marginLeft, 0, 0, 0) //(int left, int top, int right, int bottom)
                ivBottom.layoutParams = tabLayoutParams
                // The left offset cancels x, which pins the popup near the chart's left edge while
                // the arrow margin x + marginLeft reaches back to the point.
                popupWindow!!.showAtLocation(view, Gravity.NO_GRAVITY, location[0] + x - 10 - (x + marginLeft), location[1] + y - popupHeight)
            } else {
                val tabLayoutParams = ivBottom.layoutParams as LinearLayout.LayoutParams
                tabLayoutParams.setMargins(popupWidth / 2, 0, 0, 0) //(int left, int top, int right, int bottom)
                ivBottom.layoutParams = tabLayoutParams
                // Shifting left by popupWidth / 2 centres the popup on x, matching the arrow
                // margin of popupWidth / 2.
                popupWindow!!.showAtLocation(view, Gravity.NO_GRAVITY, location[0] + x - 10 - popupWidth / 2, location[1] + y - popupHeight)
            }
            if (!isLong) {
                view.postDelayed(Runnable {
                    // The popup may be dismissed or cleared within those two seconds, so both
                    // checks guard the dismiss.
                    if (popupWindow != null) {
                        if (popupWindow!!.isShowing) {
                            popupWindow!!.dismiss()
                        }
                    }
                }, 2000)
            }
        } else {
            // Only code 501 with the login message ends the session, while any other non-200 code
            // just shows the server message.
            if (ToastUtils2.isLoginInvalid(billData.code, billData.message)) {
                ToastUtils2.goLogin(this)
            } else {
                ToastUtils2.showToast(billData.message)
            }
        }
    } catch (e: Exception) {
        // Any exception, including a network failure from the suspend call, only shows its text in
        // a toast.
        ToastUtils2.showToast(e.toString())
    }
}
