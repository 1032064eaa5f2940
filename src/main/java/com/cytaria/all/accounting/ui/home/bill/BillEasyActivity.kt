/*
 * Shows a yearly bill for one year: the year's expenditure, income and balance totals, plus a list
 * of per-month rows. The starting year and month come from the "chooseMonth" extra, and a
 * year-only picker can change the year later. Each load runs requestData inside a coroutine on the
 * main thread. The coroutine fills the total views and the adapter, and keeps dataList matched to
 * the rows shown so that a tapped position finds its month's figures. Tapping a row opens
 * SharePicEasyActivity with that month's figures as extras.
 */
package com.cytaria.all.accounting.ui.home.bill

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.cytaria.all.accounting.R
import com.cytaria.all.accounting.api.EasyRetrofitClient
import com.cytaria.all.accounting.bean.YearBill
import com.cytaria.all.accounting.ui.base.BaseEasyActivity
import com.cytaria.all.accounting.ui.home.SharePicEasyActivity
import com.cytaria.all.accounting.util.RxUtils
import com.cytaria.all.accounting.util.isInternetAvailable

import app.accounting.adapter.YearBillAdapter

import common.util.ToastUtils2

import com.chad.library.adapter.base.listener.OnItemClickListener
import com.bigkoo.pickerview.configure.PickerOptions
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView

import kotlinx.android.synthetic.main.activity_bill.*
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import java.util.Calendar
import java.util.Date
import java.text.SimpleDateFormat

class BillEasyActivity : BaseEasyActivity() {

    /**
     * Created in initView and then used with !! in initData and requestData, so initView must run
     * before either of them.
     */
    var yearBillAdapter: YearBillAdapter? =null
    /**
     * Holds only the most recent request; requestData and onDestroy cancel it.
     */
    private var yearBillJob: Job? = null
    /**
     * Mirrors the adapter's list so that the click handler can read the entry at the tapped
     * position; requestData replaces both together.
     */
    var dataList = mutableListOf<YearBill.YearBillList>()

    override fun setLayoutId(): Int {
        return R.layout.activity_bill
    }

    override fun initView(savedInstanceState: Bundle?) {
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation= LinearLayoutManager.VERTICAL
        rv_year_bill.layoutManager=layoutManager
        yearBillAdapter=YearBillAdapter()
        rv_year_bill.adapter=yearBillAdapter
        // The extra must be present (!!) and contain a "-"; otherwise split[1] throws. For
        // example, "2023-05" gives year "2023" and month "05".
        val data=intent.getStringExtra("chooseMonth")!!
        val split=data.split("-")
        year=split[0]
        month=split[1]
        // Drops one leading zero, so "05" becomes "5". The month is used only to label the
        // placeholder row when a year has no monthly data.
        if (month.substring(0,1)=="0"){
            month=month.substring(1,2)
        }
        tv_choose_year.text=year
        // Without a connection no request starts and the progress dialog is never shown, so
        // nothing is left to dismiss.
        if (isInternetAvailable()){
            showProgressDialog(R.string.loading)
            requestData(year.toInt())
        }else{
            ToastUtils2.showToast("网络连接失败")
        }
    }
    var month = ""
    var year = ""

    override fun initData() {
        iv_back.setOnClickListener {
            finish()
        }

        // Reads from dataList instead of the adapter, which works because requestData always sets
        // both to the same list. The empty case still yields one placeholder row at position 0.
        yearBillAdapter!!.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val yearBillList = dataList[position]
                val intent=Intent(this@BillEasyActivity,SharePicEasyActivity::class.java)
                intent.putExtra("incomeAmount",yearBillList.getIncomeAmount())//收入
                intent.putExtra("expenditureAmount",yearBillList.getExpenditureAmount())//支出
                intent.putExtra("balance",yearBillList.getBalance())//结余
                // The time label joins the displayed year with the month text exactly as the
                // server or placeholder gave it.
                intent.putExtra("time",year+"年"+yearBillList.getMonth())//时间
                intent.putExtra("share",2)//分享类型
                intent.putExtra("agoBalance",yearBillList.getLastMonthBalance())//上月结余
                startActivity(intent)
            }
        })

        RxUtils.doubleClick(tv_choose_year, object : RxUtils.OnEvent {
            override fun onEventClick() {
                val startCalendar = Calendar.getInstance()
                // Calendar.set(year, month, date) with a zero-based month, so the picker's range
                // starts on 1 January 1900 and ends on 1 January 2100.
                startCalendar[1900, 0] = 1
                val endCalendar = Calendar.getInstance()
                endCalendar[2100, 0] = 1
                val now = Calendar.getInstance()
                // Opens the picker on the year currently shown; year must still hold digits for
                // toInt to succeed.
                now[year.toInt(), 0] = 1
                //时间选择器
                val timePickerListener = object : OnTimeSelectListener {
                    override fun onTimeSelect(date: Date?, v: View?) { //选中事件回调
                        val sdf = SimpleDateFormat("yyyy")
                        // Only the year part of the chosen date is kept. The month field is left
                        // alone, so the placeholder row keeps the month from the intent.
                        year=sdf.format(date!!.time)
                        tv_choose_year.text=year
                        if (isInternetAvailable()){
                            showProgressDialog(R.string.loading)
                            requestData(year.toInt())
                        }else{
                            ToastUtils2.showToast("网络连接失败")
                        }
                    }
                }
                //只显示年份的选择器配置
                val pickerOptions = PickerOptions(PickerOptions.TYPE_PICKER_TIME)
                pickerOptions.context = this@BillEasyActivity
                pickerOptions.timeSelectListener = timePickerListener
                // The flags are year, month, day, hour, minute and second; only the year wheel is
                // shown.
                pickerOptions.type = booleanArrayOf(true, false, false, false, false, false)
                pickerOptions.textContentCancel = "取消"
                pickerOptions.textContentConfirm = "确定"
                pickerOptions.textSizeSubmitCancel = 14
                pickerOptions.textSizeContent = 20
                pickerOptions.textSizeTitle = 16
                pickerOptions.textContentTitle = "选择年份"
                pickerOptions.cancelable = false
                pickerOptions.cyclic = false
                pickerOptions.bgColorTitle = resources.getColor(R.color.color_33)
                pickerOptions.textColorTitle = resources.getColor(R.color.white)
                pickerOptions.textColorConfirm = resources.getColor(R.color.white)
                pickerOptions.textColorCancel = resources.getColor(R.color.color_99)
                pickerOptions.bgColorWheel = resources.getColor(R.color.color_33)
                pickerOptions.date = now
                pickerOptions.startDate = startCalendar
                pickerOptions.endDate = endCalendar
                pickerOptions.label_year = "年"
                pickerOptions.label_month = ""
                pickerOptions.label_day = ""
                pickerOptions.label_hours = ""
                pickerOptions.label_minutes = ""
                pickerOptions.label_seconds = ""
                pickerOptions.isCenterLabel = false
                pickerOptions.isDialog = false
                TimePickerView(pickerOptions).show()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        yearBillJob?.cancel()
    }

    fun requestData(year: Int) {
        // Each call cancels the previous request before replacing yearBillJob, so a late reply for
        // an earlier year cannot overwrite the year now shown, and onDestroy cancels the one left.
        yearBillJob?.cancel()
        // Runs on the main thread, so the Retrofit call must be a suspending one for the UI to
        // stay responsive; the view updates below then happen on that same thread.
        yearBillJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val service = EasyRetrofitClient(1).service
                val data = service.getYearBill(year)
                dismissProgressDialog()
                if (data.code==200){
                    // A 200 code is taken to mean the body is present; a null data field throws,
                    // and the generic catch shows it as a toast.
                    val yearBill = data.data!!
                    //赋值 支出
                    val expend=yearBill.getTotalExpenditureAmount().toString()
                    // Each total is split at the decimal point into a large integer view and a
                    // smaller fraction view. For example, "1234.5" shows "1234." and "5". A value
                    // without a point fills only the first view and clears the second.
                    val isContains = expend.contains(".")
                    if (isContains){
                        val list = expend.split(".")
                        tv_year_expend.text=list[0]+"."
                        tv_year_expend_dot.text=list[1]
                    }else{
                        tv_year_expend.text=expend
                        tv_year_expend_dot.text=""
                    }
                    //赋值 收入
                    val income=yearBill.getTotalIncomeAmount().toString()
                    val isContained = income.contains(".")
                    if (isContained){
                        val list = income.split(".")
                        tv_year_income.text=list[0]+"."
                        tv_year_income_dot.text=list[1]
                    }else{
                        tv_year_income.text=income
                        tv_year_income_dot.text=""
                    }

                    //赋值 结余
                    val balance = yearBill.getTotalBalance().toString()
                    val isBalance = balance.contains(".")
                    if (isBalance){
                        val list = balance.split(".")
                        tv_year_balance.text=list[0]+"."
                        tv_year_balance_dot.text=list[1]
                    }else{
                        tv_year_balance.text=balance
                        tv_year_balance_dot.text=""
                    }
                    //赋值后判断字体大小显示
                    if (yearBill.getTotalExpenditureAmount().toString().length>15){
                        tv_year_expend.textSize=15f
                        tv_year_expend_dot.textSize=15f
                    }else if (yearBill.getTotalExpenditureAmount().toString().length>10){
                        tv_year_expend.textSize=18f
                    }else{
                        tv_year_expend.textSize=20f
                    }

                    if (yearBill.getTotalIncomeAmount().toString().length>15){
                        tv_year_income.textSize=15f
                        tv_year_income_dot.textSize=15f
                    }else if (yearBill.getTotalIncomeAmount().toString().length>10){
                        tv_year_income.textSize=18f
                    }else{
                        tv_year_income.textSize=20f
                    }

                    // The balance uses larger sizes and higher length limits: over 18 characters
                    // gives 25f, over 15 gives 30f, and anything else gives 35f.
                    if (yearBill.getTotalBalance().toString().length>18){
                        tv_year_balance.textSize=25f
                    }else if (yearBill.getTotalBalance().toString().length>15){
                        tv_year_balance.textSize=30f
                    }else{
                        tv_year_balance.textSize=35f
                    }
                    //适配器赋值
                    if (yearBill.getYearBillList() != null && yearBill.getYearBillList()!!.size > 0) {
                        dataList = yearBill.getYearBillList()!!
                        yearBillAdapter!!.setList(dataList)
                    } else {
                        dataList = ArrayList()
                        val yearBill = YearBill.YearBillList()
                        yearBill.setMonth("${month}月")
                        yearBill.setIncomeAmount("0")
                        yearBill.setExpenditureAmount("0")
                        yearBill.setBalance("0")
                        yearBill.setLastMonthBalance("0")
                        dataList.add(yearBill)
                        yearBillAdapter!!.setList(dataList)
                    }
                    // Called after setList to redraw the rows.
                    yearBillAdapter!!.notifyDataSetChanged()
                }else{
                    //验证当前的code是否需要返回登录页
                    val check = ToastUtils2.isLoginInvalid(data.code, data.message)
                    if (!check){
                        ToastUtils2.showToast(data.message)
                    }else{
                        ToastUtils2.goLogin(this@BillEasyActivity)
                    }
                }
            } catch (e: CancellationException) {
                // Rethrowing keeps the coroutine cancelled, so the generic handler below does not
                // treat a cancellation as a failure.
                throw e
            } catch (e: Exception) {
                dismissProgressDialog()
                // Any failure, including network errors and parsing errors, is shown to the user
                // as the raw exception text; a cancelled request shows nothing.
                ToastUtils2.showToast(e.toString())
            }

        }
    }
}
