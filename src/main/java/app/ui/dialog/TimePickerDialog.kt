/*
 * Dialog for choosing a time of day in 24-hour format. init wires the picker so each change
 * rewrites selectedTime as a zero-padded HH:mm string, then seeds selectedTime with the current
 * time. The commit and cancel buttons report through listener.
 */
package app.ui.dialog

import android.animation.AnimatorSet
import android.content.Context
import android.widget.TextView
import android.widget.TimePicker
import com.cytaria.all.accounting.R
import com.cytaria.all.accounting.util.DateUtil
import com.cytaria.all.accounting.util.RxUtils
import java.util.Date

class TimePickerDialog(context: Context) :
    BaseDialog(context) {
    var listener: TimePickerCallback? = null
    var selectedTime = ""

    interface TimePickerCallback {
        fun onYes(time: String)
        fun onNo()
    }

    override fun init() {
        findViewById<TimePicker>(R.id.dp_date).setIs24HourView(true)

        setCanceledOnTouchOutside(true)

        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_commit), object : RxUtils.OnEvent {
            override fun onEventClick() {
                // listener must be assigned before the user taps, since the non-null assertion
                // throws otherwise.
                listener!!.onYes(selectedTime)
            }
        })

        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_cancel), object : RxUtils.OnEvent {
            override fun onEventClick() {
                listener!!.onNo()
            }
        })

        findViewById<TimePicker>(R.id.dp_date)
            .setOnTimeChangedListener(object : TimePicker.OnTimeChangedListener {
                override fun onTimeChanged(picker: TimePicker?, hour: Int, minute: Int) {
                    var date: String = "$hour:$minute"
                    // Pads each single-digit part with a leading zero: hour 9 and minute 5 give
                    // 09:05, hour 14 and minute 5 give 14:05, and hour 7 and minute 30 give 07:30.
                    if (minute.toString().length < 2 && hour.toString().length < 2) {

                        date = "0$hour:0$minute"
                    } else if (minute.toString().length < 2) {
                        date = "$hour:0$minute"
                    } else if (hour.toString().length < 2) {
                        date = "0$hour:$minute"
                    }
                    selectedTime = date
                }
            })
        // Seeds the value so that committing without touching the picker still returns a time,
        // formatted as HH:mm.
        selectedTime = DateUtil.toLocaleString(Date(), "HH:mm")
    }

    // layout resource id
    override fun getContentViewId(): Int =
        2131427438

    override fun setWidthScale(): Float {
        return 1.0f
    }

    override fun setEnterAnim(): AnimatorSet? {
        return null
    }

    override fun setExitAnim(): AnimatorSet? {
        return null
    }
}
