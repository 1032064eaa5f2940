/*
 * Parses the fragment's chooseMonth ("yyyy-MM") so the dialog opens on that month, then on a pick
 * writes the new month back, shows its parts in tv_year and tv_month, clears isLoadMore and
 * isRefresh, and reloads. The fragment's fields are read and written directly, so chooseMonth must
 * already hold a parsable month before any tap.
 */
package com.cytaria.all.accounting.ui.home

import android.app.DatePickerDialog
import com.cytaria.all.accounting.R
import com.cytaria.all.accounting.util.RxUtils
import common.util.ToastUtils2
import kotlinx.android.synthetic.main.activity_home.*
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Home month picker: opens on the month shown; the month picked becomes chooseMonth and its bills
 * are loaded, from the server when logged in, else from the device.
 */
class MonthChooseClickListener(private val fragment: HomeEasyFragment) : RxUtils.OnEvent {

    override fun onEventClick() {
        // No dialog when the fragment is not attached.
        val activity = fragment.activity ?: return
        val format = SimpleDateFormat("yyyy-MM")
        val shown = Calendar.getInstance()
        shown.time = format.parse(fragment.chooseMonth)!!
        val dialog = DatePickerDialog(activity, { _, year, month, _ ->
            val picked = Calendar.getInstance()
            // The picker's month is 0-based, as Calendar's is, so index 2 formats as "03"; the day
            // is fixed at 1.
            picked.set(year, month, 1)
            fragment.chooseMonth = format.format(picked.time)
            val split = fragment.chooseMonth.split("-")
            fragment.tv_year.text = split[0]
            fragment.tv_month.text = split[1]
            fragment.isLoadMore = false
            fragment.isRefresh = false
            if (ToastUtils2.isLogin()) {
                fragment.requestData()
            } else {
                fragment.refreshLocalData()
            }
        }, shown.get(Calendar.YEAR), shown.get(Calendar.MONTH), 1)
        dialog.setTitle(R.string.home_choose_month)
        dialog.show()
    }
}
