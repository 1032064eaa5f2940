/*
 * Lets the user pick a day on a DatePicker and hands it back as a yyyy-MM-dd string. init parses
 * dateType to position the picker and installs a listener that rewrites date on every change. It
 * then falls back to dateType if date is still empty. The commit button therefore reports either
 * the opening day or the last one picked, and neither button closes the dialog itself.
 */
package app.ui.dialog

import android.animation.AnimatorSet
import android.content.Context
import android.os.Build
import android.text.TextUtils
import com.cytaria.all.accounting.R
import com.cytaria.all.accounting.util.RxUtils
import kotlinx.android.synthetic.main.dialog_pickdate.*
import org.jetbrains.anko.sdk27.coroutines.onDateChanged
import java.util.Locale

//现在日期默认为yyyy-MM-dd格式
class DateDialog(context: Context, private val dateType: String) :
    BaseDialog(context) {
    private val layoutId: Int = R.layout.dialog_pickdate

    interface DateCallback {
        fun onYes(date: String)
        fun onNo()
    }

    /**
     * Holds the chosen day as yyyy-MM-dd. It is empty only until init finishes.
     */
    var date: String = ""
    var callback: DateCallback? = null

    override fun getContentViewId(): Int {
        return layoutId
    }


    override fun init() {
        setCanceledOnTouchOutside(true)
        // callback is dereferenced with !!, so setDateCallback must be called before the user taps
        // commit or cancel, or the tap throws.
        RxUtils.doubleClick(tv_commit, object : RxUtils.OnEvent {
            override fun onEventClick() {
                callback!!.onYes(date)
            }
        })

        RxUtils.doubleClick(tv_cancel, object : RxUtils.OnEvent {
            override fun onEventClick() {
                callback!!.onNo()
            }

        })
        //需要打开日历时，显示的日期
        val yearText = dateType.substring(0, 4)
        // dateType must have at least 10 characters in yyyy-MM-dd form: characters 0–3, 5–6 and
        // 8–9 give year, month and day.
        val monthText = dateType.substring(5, 7)
        val dayText = dateType.substring(8, 10)
        //设置日历控件的打开时间值
        dp_date.updateDate(yearText.toInt(), monthText.toInt() - 1, dayText.toInt())

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // setOnDateChangedListener exists from API 26; older devices get the listener through
            // init below.
            dp_date.onDateChanged { _, year, monthOfYear, dayOfMonth ->
                var monthStr: String = (monthOfYear + 1).toString()
                var dayStr: String = dayOfMonth.toString()
                // Pads month and day to two digits. For example, month index 2 becomes "3" and
                // then "03", and day 7 becomes "07".
                if (monthStr.length < 2) {
                    monthStr = "0" + monthStr
                }
                if (dayStr.length < 2) {
                    dayStr = "0" + dayOfMonth
                }
                date = year.toString() + "-" + monthStr + "-" + dayStr
            }
        } else {
            // Re-initialises the picker at the position set by updateDate above only to attach the
            // listener. The format gives the same zero-padded string as the other branch.
            dp_date.init(dp_date.year, dp_date.month, dp_date.dayOfMonth) { _, year, monthOfYear, dayOfMonth ->
                date = String.format(Locale.US, "%d-%02d-%02d", year, monthOfYear + 1, dayOfMonth)
            }
        }
        // This runs after the listener is set, so date starts as the day the picker opened on
        // (dateType) until the user changes the picker.
        if (TextUtils.isEmpty(date)) {
            date = dateType
        }
    }

    fun setDateCallback(callback: DateCallback?) {
        this.callback = callback
    }

    /**
     * Unlike the other dialogs, this one takes the full width scale.
     */
    override fun setWidthScale(): Float {
        return 1f
    }

    override fun setEnterAnim(): AnimatorSet? {
        return null
    }

    override fun setExitAnim(): AnimatorSet? {
        return null
    }
}
