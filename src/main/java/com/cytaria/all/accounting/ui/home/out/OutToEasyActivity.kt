/*
 * Lets the user pick a start and end date, checks the range, fetches the bills for it from the
 * server, writes them as a CSV file in a MyTest folder on external storage and hands that file to
 * another app to open. Each date row opens a DateDialog whose callback writes the picked day into
 * the matching TextView. Those two TextViews are the only record of the range: the checks, the
 * request and the file name all read them. The confirm button repeats the checks as hard stops,
 * then launches a coroutine that fills the shared dateMap, calls exportDataList and writes rows
 * through fw, which its finally block closes.
 */
package com.cytaria.all.accounting.ui.home.out

import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.TextView
import app.ui.dialog.DateDialog
import com.cytaria.all.accounting.R
import com.cytaria.all.accounting.api.EasyRetrofitClient
import com.cytaria.all.accounting.bean.DateBean
import com.cytaria.all.accounting.ui.base.BaseEasyActivity
import com.cytaria.all.accounting.util.DateUtil
import com.cytaria.all.accounting.util.RxUtils
import com.cytaria.all.accounting.util.ShareFile
import com.cytaria.all.accounting.util.StatusBarUtil
import common.util.ToastUtils2
import com.cytaria.all.accounting.util.isInternetAvailable
import kotlinx.android.synthetic.main.activity_out_to_easy.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.io.File
import java.io.FileWriter
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.LinkedHashMap
import java.util.Locale

class OutToEasyActivity : BaseEasyActivity() {
    /**
     * A new dialog is built on every click of either date row, so setDialog attaches its callback
     * to the dialog just created.
     */
    var dateDialog: DateDialog? = null
    /**
     * Shared between the export coroutine and its finally block, which closes the writer whether
     * writing succeeded or threw.
     */
    var fw: FileWriter? = null
    var view: View? = null
    /**
     * Request parameters for exportDataList. This class only puts startDate and endDate,
     * overwriting both on each export.
     */
    val dateMap: MutableMap<String, Any> = LinkedHashMap()
    /**
     * Set when confirm starts an export, so that onDestroy can cancel it.
     */
    private var exportJob: Job? = null

    //SD卡根目录地址
    val exportPath =
        Environment.getExternalStorageDirectory().toString() + "/MyTest"

    //建立SD卡文件对象
    val file = File(exportPath)

    override fun setLayoutId(): Int {
        return R.layout.activity_out_to_easy
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, rl_top)
        // Both fields start as yyyy-MM-dd text: the start date is today passed with -30 through
        // DateUtil.appendTime, and the end date is today. The checks and the export later parse
        // this same text back.
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        tv_start_time.text = format.format(DateUtil.appendTime(Date(System.currentTimeMillis()), -30))
        tv_end_time.text = format.format(Date(System.currentTimeMillis()))
    }

    override fun initData() {
        RxUtils.doubleClick(cl_start, object : RxUtils.OnEvent {
            override fun onEventClick() {
                // The dialog opens on the day already shown. setDialog must run after this
                // assignment because it sets the callback on dateDialog.
                dateDialog = DateDialog(this@OutToEasyActivity, tv_start_time.text.toString())
                dateDialog!!.window!!.setGravity(Gravity.BOTTOM)
                setDialog(tv_start_time)
                dateDialog!!.show()
            }
        })

        RxUtils.doubleClick(cl_end, object : RxUtils.OnEvent {
            override fun onEventClick() {
                dateDialog = DateDialog(this@OutToEasyActivity, tv_end_time.text.toString())
                dateDialog!!.window!!.setGravity(Gravity.BOTTOM)
                setDialog(tv_end_time)
                dateDialog!!.show()
            }
        })

        RxUtils.doubleClick(iv_back, object : RxUtils.OnEvent {
            override fun onEventClick() {
                finish()
            }
        })

        RxUtils.doubleClick(btn_confirm, object : RxUtils.OnEvent {
            override fun onEventClick() {

                val startTime = tv_start_time.text
                val endTime = tv_end_time.text
                val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
                val date1 = simpleDateFormat.parse(startTime as String)
                val date2 = simpleDateFormat.parse(endTime as String)
                // These checks repeat verifyTime but return early, so a range that ends before it
                // starts or spans more than 366 days never reaches the network.
                if (date1.time > date2.time) {
                    ToastUtils2.showToast("结束时间必须大于等于开始时间")
                    return
                }
                if (DateUtil.getIntervalDays(
                        startTime,
                        endTime
                    ) > 366
                ) {
                    ToastUtils2.showToast("目标范围不能超出366天")
                    return
                }

                if (isInternetAvailable()) {
                    exportJob = CoroutineScope(Dispatchers.Main).launch() {
                        try {
                            //判断是否存在路径
                            if (!file.exists()) {
                                //创建文件夹
                                file.mkdirs()
                            }
                            // The file name joins the raw start and end text with " 至 ". The same
                            // string is rebuilt below to open the file, so the two must stay
                            // identical.
                            fw = FileWriter(
                                exportPath + File.separator + "全民记账账单" + tv_start_time.text + " 至 " + tv_end_time.text + ".csv"
                            )

                            // Each date goes through DateUtil.strToDate and back to yyyy-MM-dd
                            // before it is sent as the request's startDate or endDate.
                            val startDate = Calendar.getInstance()
                            startDate.time = DateUtil.strToDate(tv_start_time.text.toString(), "yyyy-MM-dd")
                            val startTime =
                                SimpleDateFormat("yyyy-MM-dd").format(startDate.time)
                            val endDate = Calendar.getInstance()
                            endDate.time = DateUtil.strToDate(tv_end_time.text.toString(), "yyyy-MM-dd")
                            val endTime =
                                SimpleDateFormat("yyyy-MM-dd").format(endDate.time)
                            dateMap["startDate"] = startTime
                            dateMap["endDate"] = endTime

                            val service = EasyRetrofitClient(1).service
                            val data = service.exportDataList(dateMap)
                            // A 200 code means success. For any other code, the user is sent to
                            // login when ToastUtils2.isLoginInvalid accepts the code; otherwise
                            // the server message is shown.
                            if (data.code == 200) {
                                // The header is written only when rows came back. An empty range
                                // leaves the file that FileWriter already created with nothing in
                                // it and only shows a toast.
                                if (data.data != null && (data.data as DateBean).size > 0) {
                                    fw!!.write("日期,收支类型,类别,金额,备注,\n")

                                    for (item in data.data as DateBean) {
                                        val filterAmount = BigDecimal(item.billAmount)
                                        // "0.00" always gives two decimals and keeps a leading
                                        // zero. For example, 5 becomes "5.00" and 0.5 becomes
                                        // "0.50".
                                        val formatAmount =
                                            DecimalFormat("0.00").format(filterAmount)

                                        // Expenses get a minus sign and income a plus sign, so a
                                        // billAmount of 12.5 is written as -12.50 or +12.50. A row
                                        // whose billTypeName is neither is left out.
                                        if (TextUtils.equals(item.billTypeName, "支出")) {
                                            fw!!.write(
                                                (item.billDate + "," + item.billTypeName
                                                        + "," + csv(item.billName) + "," + "-" + formatAmount.toString()
                                                        + "," + csv(item.remarks) + "\n")
                                            )
                                        } else if (TextUtils.equals(item.billTypeName, "收入")) {
                                            fw!!.write(
                                                (item.billDate + "," + item.billTypeName
                                                        + "," + csv(item.billName) + "," + "+" + formatAmount.toString()
                                                        + "," + csv(item.remarks) + "\n")
                                            )
                                        }
                                    }
                                    // Everything written reaches the file before another app opens it.
                                    fw!!.flush()

                                    ShareFile.openFileByApp(
                                        this@OutToEasyActivity, File(
                                            (exportPath + File.separator + "全民记账账单" + tv_start_time.text
                                                    + " 至 " + tv_end_time.text + ".csv")
                                        )
                                    )
                                } else {
                                    ToastUtils2.showToast("该时间段无数据")
                                }
                            } else if (ToastUtils2.isLoginInvalid(data.code, data.message)) {
                                ToastUtils2.goLogin(this@OutToEasyActivity)
                            } else {
                                ToastUtils2.showToast(data.message)
                            }
                        } catch (e: Exception) {
                            // Any failure in the request, the parsing or the writing is shown as
                            // the exception's text.
                            ToastUtils2.showToast(e.toString())
                        } finally {
                            try {
                                // This runs on every path, including the toast-only ones. fw may
                                // still be null if the failure came before it was assigned.
                                fw?.close()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }

                } else {
                    ToastUtils2.showToast("网络连接失败")
                }
            }
        })
    }

    /**
     * A CSV field as RFC 4180 writes it: one holding a comma, a quote or a line break is quoted,
     * with its quotes doubled, so it stays in its own column and row.
     */
    fun csv(field: String?): String {
        // For example, the remark a,b becomes "a,b" and say "hi" becomes "say ""hi""". A field
        // with none of these characters comes back unchanged.
        if (field != null && field.any { it == ',' || it == '"' || it == '\n' || it == '\r' }) {
            return "\"" + field.replace("\"", "\"\"") + "\""
        }
        return "" + field
    }

    fun setDialog(textView: TextView) {
        // The callback captures textView, so one method serves both the start row and the end row.
        dateDialog!!.callback = object : DateDialog.DateCallback {
            override fun onYes(date: String) {
                textView.text = date
                dateDialog!!.dismiss()
                verifyTime()
            }

            override fun onNo() {
                dateDialog!!.dismiss()
            }
        }
    }

    /**
     * Only warns with a toast and keeps the picked date. The confirm handler repeats the same
     * checks and is where they block the export. Both warnings can show at once.
     */
    fun verifyTime() {
        val startTime = tv_start_time.text
        val endTime = tv_end_time.text
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
        val date1 = simpleDateFormat.parse(startTime as String)
        val date2 = simpleDateFormat.parse(endTime as String)
        if (date1.time > date2.time) {
            ToastUtils2.showToast("结束时间必须大于等于开始时间")
        }
        if (DateUtil.getIntervalDays(
                startTime,
                endTime
            ) > 366
        ) {
            ToastUtils2.showToast("目标范围不能超出366天")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops a running export so it neither writes nor opens the file after the activity is
        // gone.
        exportJob?.cancel()
    }
}
