/*
 * Shows one bill name's income or expense totals as a line chart over weeks, months or years, with
 * a paged list of that name's bills below it. initView reads the intent and fetches the available
 * periods, picks the current one, and fills startDate and endDate through weekToDate, monthToDate
 * or yearToDate. It then calls requestData, which draws the chart with setChart and passes the
 * period total to requestBillList, which fills the list. The period tabs, period taps, sort
 * buttons, pull-to-refresh, load-more and the return from the detail screen all reset or advance
 * pageNum, isRefresh and isLoadMore and then re-enter this chain. Touching a chart point calls
 * showChartPopup, which fetches that period's three largest bills and places a popup above the
 * point.
 */
package com.cytaria.all.accounting.ui.home.bill

import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.ChartTouchListener
import com.github.mikephil.charting.listener.OnChartGestureListener
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.cytaria.all.accounting.R
import com.cytaria.all.accounting.api.EasyRetrofitClient
import com.cytaria.all.accounting.bean.BillChartBean
import com.cytaria.all.accounting.bean.BillTimeBean
import com.cytaria.all.accounting.bean.SingleBillBean
import com.cytaria.all.accounting.ui.base.BaseEasyActivity
import com.cytaria.all.accounting.util.StatusBarUtil
import com.cytaria.all.accounting.util.isInternetAvailable
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.umeng.analytics.MobclickAgent
import common.util.ToastUtils2
import app.accounting.adapter.SingleBillAdapter
import app.accounting.adapter.BillTimeAdapter
import app.accounting.adapter.SingleBillAdapter2
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap

/**
 * The fields are shared by every request: year, week and monthly feed requestData; startDate,
 * endDate, sortField and the paging fields feed requestBillList; statisticsDataList maps a chart x
 * position back to its period for the popup.
 */
class BillChartDetailsEasyActivity : BaseEasyActivity() {

    /**
     * 页面标题
     */
    var billName: String? = null

    /**
     * 账单分类：1收入，2支出
     */
    var billType = 2

    /**
     * 统计模式：1周、2月、3年
     */
    var statisticsMode = 1

    /**
     * 统计数据
     */
    var statisticsDataList: List<BillChartBean.StatisticsDataList>? = null

    /**
     * 账单类型数据
     */
    var typeStatisticsList: List<BillChartBean.TypeStatisticsList>? = null

    /**
     * 账单数据
     */
    var billDetailsList: MutableList<SingleBillBean> = ArrayList()
    /**
     * Adapter for billDetailsList, built with billType and given one header view. Each successful
     * list fetch sets its maxAmount to the period total passed to requestBillList.
     */
    var billChartDetailsAdapter: SingleBillAdapter? = null
    /**
     * Shows whichever of weekList, monthList or yearList matches statisticsMode; selectedPosition
     * marks the chosen period and is set before each notifyDataSetChanged.
     */
    var billTimeAdapter: BillTimeAdapter? = null
    /**
     * A single adapter reused by every chart popup. Each popup's RecyclerView takes it as its
     * adapter, and setList replaces its rows with the newest three bills.
     */
    var chartMarkerAdapter: SingleBillAdapter2? = null

    /**
     * 图表提示popupWindow
     */
    var popupWindow: PopupWindow? = null

    /**
     * 排序字段（默认金额bill_amount，时间bill_date）
     */
    var sortField = "bill_amount"

    /**
     * 当前统计的账单的合计金额
     */
    var currentAmount = ""

    /**
     * 当前页数
     */
    var pageNum = 1

    /**
     * 每页记录数
     */
    var pageSize = 20

    /**
     * 开始时间
     */
    var startDate: String = ""

    /**
     * 结束时间
     */
    var endDate: String = ""

    /**
     * 是否刷新
     */
    var isRefresh = true

    /**
     * 是否加载更多
     */
    var isLoadMore = false

    /**
     * 日期数据：周
     */
    var weekList: List<BillTimeBean.InfoBean>? = null

    /**
     * 日期数据：月
     */
    var monthList: List<BillTimeBean.InfoBean>? = null

    /**
     * 日期数据：年
     */
    var yearList: List<BillTimeBean.InfoBean>? = null

    /**
     * 统计年份
     */
    var year: Int? = null

    /**
     * 统计第几月
     */
    var monthly: Int? = null

    /**
     * 统计第几周
     */
    var week: Int? = null

    /**
     * Runs once on creation. It reads the extras, sets up both lists and starts the period request
     * that leads to the first chart and list load.
     */
    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_title))
        MobclickAgent.onEvent(this, "billDetail")

        billName = intent.getStringExtra("billName")
        // Missing extras fall back to year 2021, billType 1 and statisticsMode 1. In year mode the
        // year is replaced below by the yearList entry whose name contains the current-year word.
        year = intent.getIntExtra("year", 2021)
        billType = intent.getIntExtra("billType", 1)
        statisticsMode = intent.getIntExtra("statisticsMode", 1)

        findViewById<TextView>(R.id.tv_title).text = billName
        // billType 1 picks the income ranking heading and any other value picks the expense
        // heading, the same split requestData uses for the total label.
        if (billType == 1) {
            findViewById<TextView>(R.id.tv_hint).text = "收入排行榜"
        } else {
            findViewById<TextView>(R.id.tv_hint).text = "支出排行榜"
        }

        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        // The period strip scrolls horizontally; the bill list below uses a vertical manager.
        findViewById<RecyclerView>(R.id.rv_time).setLayoutManager(linearLayoutManager)
        billTimeAdapter = BillTimeAdapter()
        findViewById<RecyclerView>(R.id.rv_time).setAdapter(billTimeAdapter)

        val linearLayoutManager3 = LinearLayoutManager(this)
        linearLayoutManager3.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.rv_bill_detail).setLayoutManager(linearLayoutManager3)
        // The header view is inflated without a parent and attached through addHeaderView once the
        // adapter is set.
        val view3 = LayoutInflater.from(this).inflate(2131427527, null)
        billChartDetailsAdapter = SingleBillAdapter(billType)
        findViewById<RecyclerView>(R.id.rv_bill_detail).setAdapter(billChartDetailsAdapter)
        billChartDetailsAdapter!!.addHeaderView(view3)

        // Hides the last-refresh time on the pull-to-refresh header.
        findViewById<ClassicsHeader>(R.id.class_heaer).setEnableLastTime(false)

        chartMarkerAdapter = SingleBillAdapter2()
        // When offline, only a toast is shown and no period list, chart or bill list is loaded, so
        // the screen stays empty until a tab is used again.
        if (isInternetAvailable()) {
            showProgressDialog(2131624015)
            val map: MutableMap<String, Any> = HashMap()
            map["billName"] = billName!!
            // Kept in billTimeJob so onDestroy can cancel it. On success it stores all three
            // period lists, so later tab switches need no new request.
            billTimeJob = CoroutineScope(Dispatchers.Main).launch {
                try {
                    val data = EasyRetrofitClient(1).service.getBillTime(map)
                    dismissProgressDialog()
                    // A code of 200 means success. Any other code goes to isLoginInvalid, which
                    // either opens the login screen or shows the server message.
                    if (data.code == 200) {
                        val bean = data.data!!
                        monthList = bean.monthList
                        weekList = bean.weekList
                        yearList = bean.yearList
                        // Each mode branch has the same shape. It highlights its own tab, fills
                        // the strip, defaults to the first entry, then selects the entry whose
                        // name contains the current-period word and scrolls so that entry sits two
                        // places from the start. For example, a match at position 10 scrolls to
                        // position 8.
                        if (statisticsMode == 1) {
                            findViewById<TextView>(R.id.tv_week).setTextColor(resources.getColor(2131034229))
                            findViewById<TextView>(R.id.tv_week).setBackgroundResource(2131165441)
                            findViewById<TextView>(R.id.tv_month).setTextColor(resources.getColor(2131034181))
                            findViewById<TextView>(R.id.tv_month).setBackgroundResource(2131034229)
                            findViewById<TextView>(R.id.tv_year).setTextColor(resources.getColor(2131034181))
                            findViewById<TextView>(R.id.tv_year).setBackgroundResource(2131034229)
                            billTimeAdapter!!.setList(weekList)
                            // bean1 starts as the first week, so if no entry contains the
                            // current-week word, the first week is used for the dates. An empty or
                            // null weekList throws here and ends in the catch below.
                            var bean1 = weekList!![0]
                            week = bean1.index
                            for ((i, bean2) in weekList!!.withIndex()) {
                                if (bean2.indexName.contains("本周")) {
                                    billTimeAdapter!!.selectedPosition = i
                                    week = weekList!![i].index
                                    // Week and year modes scroll only when the list has more than
                                    // five entries. The month branch checks size > 0, which always
                                    // holds once a match is found inside the loop.
                                    if (weekList!!.size > 5) {
                                        findViewById<RecyclerView>(R.id.rv_time).scrollToPosition(i - 2)
                                    }
                                    bean1 = weekList!![i]
                                    break
                                }
                            }
                            // Both calls use the chosen week number with the current year field:
                            // the first sets startDate to that week's Monday and the second sets
                            // endDate six days later.
                            weekToDate(true, bean1.index!!)
                            weekToDate(false, bean1.index!!)
                        } else if (statisticsMode == 2) {
                            findViewById<TextView>(R.id.tv_week).setTextColor(resources.getColor(2131034181))
                            findViewById<TextView>(R.id.tv_week).setBackgroundResource(2131034229)
                            findViewById<TextView>(R.id.tv_month).setTextColor(resources.getColor(2131034229))
                            findViewById<TextView>(R.id.tv_month).setBackgroundResource(2131165441)
                            findViewById<TextView>(R.id.tv_year).setTextColor(resources.getColor(2131034181))
                            findViewById<TextView>(R.id.tv_year).setBackgroundResource(2131034229)
                            billTimeAdapter!!.setList(monthList)
                            monthly = monthList!![0].index
                            for ((i, bean) in monthList!!.withIndex()) {
                                if (bean.indexName.contains("本月")) {
                                    billTimeAdapter!!.selectedPosition = i
                                    monthly = monthList!![i].index
                                    if (monthList!!.size > 0) {
                                        findViewById<RecyclerView>(R.id.rv_time).scrollToPosition(i - 2)
                                    }
                                    break
                                }
                            }

                            // monthly is the 1-based month number from the chosen entry;
                            // monthToDate turns it into the first and last day of that month in
                            // year.
                            monthToDate(true, monthly!!)
                            monthToDate(false, monthly!!)
                        } else if (statisticsMode == 3) {
                            findViewById<TextView>(R.id.tv_week).setTextColor(resources.getColor(2131034181))
                            findViewById<TextView>(R.id.tv_week).setBackgroundResource(2131034229)
                            findViewById<TextView>(R.id.tv_month).setTextColor(resources.getColor(2131034181))
                            findViewById<TextView>(R.id.tv_month).setBackgroundResource(2131034229)
                            findViewById<TextView>(R.id.tv_year).setTextColor(resources.getColor(2131034229))
                            findViewById<TextView>(R.id.tv_year).setBackgroundResource(2131165441)
                            billTimeAdapter!!.setList(yearList)
                            year = yearList!![0].index
                            for ((i, bean) in yearList!!.withIndex()) {
                                if (bean.indexName.contains("今年")) {
                                    billTimeAdapter!!.selectedPosition = i
                                    year = yearList!![i].index
                                    if (yearList!!.size > 5) {
                                        findViewById<RecyclerView>(R.id.rv_time).scrollToPosition(i - 2)
                                    }
                                    break
                                }
                            }
                            // yearToDate reads the year field just set from the chosen entry,
                            // giving the first and last day of that year.
                            yearToDate(true)
                            yearToDate(false)
                        }
                        // Paging is reset to a fresh first page before requestData, because
                        // requestData ends by calling requestBillList, which clears the list only
                        // when isRefresh is true.
                        billTimeAdapter!!.notifyDataSetChanged()
                        isRefresh = true
                        isLoadMore = false
                        pageNum = 1
                        requestData()
                    } else {
                        if (ToastUtils2.isLoginInvalid(data.code, data.message)) {
                            ToastUtils2.goLogin(this@BillChartDetailsEasyActivity)
                        } else {
                            ToastUtils2.showToast(data.message)
                        }
                    }

                } catch (e: Exception) {
                    // Network or parsing errors, and the null assertions in the success branch,
                    // end here: the progress dialog closes and the exception text is shown as a
                    // toast.
                    dismissProgressDialog()
                    ToastUtils2.showToast(e.toString())
                }
            }
        } else {
            // The progress dialog is shown only in the online branch, so this dismiss has nothing
            // of its own to close.
            dismissProgressDialog()
            ToastUtils2.showToast("网络连接失败")
        }
    }

    /**
     * Holds the period-list request so onDestroy can cancel it.
     */
    private var billTimeJob: Job? = null

    override fun setLayoutId(): Int {
        // Raw layout resource id for this screen's content.
        return 2131427363
    }

    /**
     * 设置监听
     */
    override fun initData() {
        // Registers every listener. The period, tab and sort listeners read weekList, monthList,
        // yearList and currentAmount, which stay empty until the first period and chart requests
        // succeed.
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }

        // Only gesture end and long press do anything here; a plain tap reaches the popup through
        // the value-selected listener set below.
        findViewById<LineChart>(R.id.line_chart).onChartGestureListener = object : OnChartGestureListener {
            override fun onChartGestureStart(
                me: MotionEvent?,
                lastPerformedGesture: ChartTouchListener.ChartGesture?
            ) {
            }

            override fun onChartGestureEnd(
                me: MotionEvent?,
                lastPerformedGesture: ChartTouchListener.ChartGesture?
            ) {
                // On gesture end only a long-press popup is closed; a tap popup is left to its own
                // two-second timer.
                if (popupWindow != null) {
                    if (popupWindow!!.isShowing) {
                        if (isLongPress) {
                            popupWindow!!.dismiss()
                        }
                    }
                }
                // A long-press popup still waiting for its bills is not shown after the finger lifts.
                if (isLongPress) popupBillsJob?.cancel()
            }

            override fun onChartLongPressed(me: MotionEvent?) {
                // A long press always comes from a touch, so the event is asserted non-null.
                val x3 = me!!.getX()
                val y3 = me.getY()
                // No point is found before the chart has data or far from the line.
                val highlightByTouchPoint =
                    findViewById<LineChart>(R.id.line_chart).getHighlightByTouchPoint(x3, y3) ?: return
                // Entry x values are whole numbers 0, 1, 2 and so on from setChart, so the text
                // before the dot is the index into statisticsDataList. For example, 3.0 gives "3".
                val x = highlightByTouchPoint.x.toString().split(".")
                // Pixel positions are cut to whole numbers by keeping the text before the dot, so
                // an xPx of 312.75 becomes 312. They are used as offsets inside the chart view.
                val windowx =
                    highlightByTouchPoint.xPx.toString().split(".")[0].toInt()
                val windowy =
                    highlightByTouchPoint.yPx.toString().split(".")[0].toInt()
                // hasAmount is true only for periods whose amount is above zero. It chooses
                // between the popup that fetches bills and the no-data popup.
                var hasAmount = statisticsDataList!![x[0].toInt()].statisticsAmount.toDouble() > 0

                // The value is padded to two decimals when it has exactly one: 12.5 becomes
                // "12.50" and 12.0 becomes "12.00". Values with two or more decimals, or with no
                // dot at all, are left unchanged.
                var amount = BigDecimal(highlightByTouchPoint.y.toString()).toPlainString()
                if (amount.contains(".")) {
                    val list11 = amount.split(".")
                    if (list11[1].length <= 1) {
                        amount += "0"
                    }
                }
                // A long-press popup stays open until the gesture ends, and is dismissed in
                // onChartGestureEnd. A tap popup has isLongPress false and instead closes itself
                // after a 2-second delay inside showChartPopup.
                isLongPress = true
                showChartPopup(x[0].toInt(), hasAmount, windowx, windowy, amount, true)
            }

            override fun onChartDoubleTapped(me: MotionEvent?) {
            }

            override fun onChartSingleTapped(me: MotionEvent?) {
            }

            override fun onChartFling(
                me1: MotionEvent?,
                me2: MotionEvent?,
                velocityX: Float,
                velocityY: Float
            ) {
            }

            override fun onChartScale(me: MotionEvent?, scaleX: Float, scaleY: Float) {
            }

            override fun onChartTranslate(me: MotionEvent?, dX: Float, dY: Float) {
            }

        }

        findViewById<LineChart>(R.id.line_chart).setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            // A tap that selects a point follows the same steps as the long press above, with
            // isLongPress false, so the popup closes on its own timer instead of on gesture end.
            override fun onValueSelected(e: Entry?, h: Highlight?) {
                // The highlight is asserted non-null, since a selection always carries one.
                val windowx = h!!.xPx.toString().split(".")[0].toInt()
                val windowy = h.yPx.toString().split(".")[0].toInt()

                val x = h.x.toString().split(".")
                // Same index and positive-amount test as the long press. The popup body comes from
                // statisticsDataList, and the shown amount comes from the highlighted y value.
                var hasAmount = statisticsDataList!![x[0].toInt()].statisticsAmount.toDouble() > 0

                var amount = BigDecimal(h.y.toString()).toPlainString()
                if (amount.contains(".")) {
                    val list = amount.split(".")
                    if (list[1].length <= 1) {
                        amount += "0"
                    }
                }
                isLongPress = false
                showChartPopup(x[0].toInt(), hasAmount, windowx, windowy, amount, false)
            }

            override fun onNothingSelected() {
            }

        })

        // position is used directly as the index into billDetailsList, which is the same list the
        // adapter was given in requestBillList.
        billChartDetailsAdapter!!.setOnItemClickListener { adapter, view, position ->
            val singleBean: SingleBillBean = billDetailsList[position]
            val intent = Intent(this@BillChartDetailsEasyActivity, BillDetailsEasyActivity::class.java)
            intent.putExtra("billId", singleBean.id)
            intent.putExtra("billTypeName", singleBean.billTypeName)
            intent.putExtra("billName", singleBean.billName)
            intent.putExtra("billAmount", singleBean.billAmount.toString())
            val date = singleBean.billDate
            // billDate is expected in the year-month-day pattern with Chinese unit characters and
            // is rewritten as yyyy-MM-dd for the detail screen. Text in any other pattern makes
            // parse throw, and this listener does not catch it.
            val sdf = SimpleDateFormat("yyyy年MM月dd日")
            val dateTemp = sdf.parse(date)
            val sdf2 = SimpleDateFormat("yyyy-MM-dd")
            val dateTemp2 = sdf2.format(dateTemp)
            intent.putExtra("billDate", dateTemp2)
            intent.putExtra("remarks", singleBean.remarks)
            // Request code 100 is matched in onActivityResult, which reloads the chart and list
            // whatever the result code is.
            startActivityForResult(intent, 100)
        }

        findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshListener(object : OnRefreshListener {
            // Pull-to-refresh reloads only the bill list, not the chart. Before any chart total
            // has arrived, currentAmount is empty, so nothing is requested and finishRefresh is
            // not called from here.
            override fun onRefresh(it: RefreshLayout) {
                isRefresh = true
                isLoadMore = false
                pageNum = 1
                if (currentAmount.isNotEmpty()) {
                    requestBillList(BigDecimal(currentAmount))
                }
            }

        })

        findViewById<SmartRefreshLayout>(R.id.refresh).setOnLoadMoreListener(object : OnLoadMoreListener {
            // Load-more asks for the next page of the same period and sort. Without a chart total
            // it requests nothing, and the load-more indicator is not finished from here.
            override fun onLoadMore(it: RefreshLayout) {
                isRefresh = false
                isLoadMore = true
                // pageNum is incremented here and taken back if the request fails, so a failed
                // load-more asks for the same page on the next attempt.
                pageNum++
                if (currentAmount.isNotEmpty()) {
                    requestBillList(BigDecimal(currentAmount))
                }
            }

        })

        // 日期切换
        billTimeAdapter!!.setOnItemClickListener { adapter, view, position ->
            billTimeAdapter!!.selectedPosition = position
            // position indexes the list that matches the current mode, which is the list the
            // adapter was given by the last tab switch or by initView.
            when (statisticsMode) {
                1 -> {
                    // The week number is stored for requestData, and both date bounds are
                    // recomputed from it within the current year.
                    week = weekList!![position].index

                    weekToDate(true, weekList!![position].index!!)
                    weekToDate(false, weekList!![position].index!!)
                }
                2 -> {
                    val bean = monthList!![position]
                    monthly = bean.index
                    monthToDate(true, monthly!!)
                    monthToDate(false, monthly!!)
                }
                3 -> {
                    // In year mode the chosen entry's index becomes the year itself, and
                    // yearToDate reads it.
                    year = yearList!![position].index!!
                    yearToDate(true)
                    yearToDate(false)
                }
            }
            billTimeAdapter!!.notifyDataSetChanged()
            isRefresh = true
            isLoadMore = false
            pageNum = 1
            // Paging was reset above. When online, requestData reloads the chart for the new
            // period and then the list from page 1.
            if (isInternetAvailable()) {
                showProgressDialog(2131624015)
                requestData()
            } else {
                ToastUtils2.showToast("网络连接失败")
            }
        }

        findViewById<TextView>(R.id.tv_week).setOnClickListener {
            // Clears the strip's child views before it is refilled with the week list.
            findViewById<RecyclerView>(R.id.rv_time).removeAllViews()
            MobclickAgent.onEvent(this, "week")
            //  周按钮
            findViewById<TextView>(R.id.tv_week).setTextColor(resources.getColor(2131034229))
            findViewById<TextView>(R.id.tv_week).setBackgroundResource(2131165441)
            //  月按钮
            findViewById<TextView>(R.id.tv_month).setTextColor(resources.getColor(2131034181))
            findViewById<TextView>(R.id.tv_month).setBackgroundResource(2131034229)
            // 年控件
            findViewById<TextView>(R.id.tv_year).setTextColor(resources.getColor(2131034181))
            findViewById<TextView>(R.id.tv_year).setBackgroundResource(2131034229)
            // 刷新日期
            statisticsMode = 1
            // Week and month modes reset year to the device's current year, which requestData
            // sends and weekToDate and monthToDate use. Year mode instead takes year from the
            // chosen yearList entry.
            year = Calendar.getInstance()[Calendar.YEAR]
            billTimeAdapter!!.setList(weekList)
            // If the period request has not succeeded, weekList is null; then only the tab styling
            // and statisticsMode change, and nothing is requested.
            if (null != weekList) {
                var bean1 = weekList!![0]
                week = bean1.index

                for ((i, bean) in weekList!!.withIndex()) {
                    if (bean.indexName.contains("本周")) {
                        billTimeAdapter!!.selectedPosition = i
                        bean1 = weekList!![i]
                        week = bean1.index

                        if (weekList!!.size > 5) {
                            findViewById<RecyclerView>(R.id.rv_time).scrollToPosition(i - 2)
                        }
                        break
                    }
                }
                // The chosen week, or the first week when none matches the current-week word, sets
                // startDate and endDate before the reload.
                weekToDate(true, bean1.index!!)
                weekToDate(false, bean1.index!!)

                billTimeAdapter!!.notifyDataSetChanged()
                isRefresh = true
                isLoadMore = false
                pageNum = 1
                if (isInternetAvailable()) {
                    showProgressDialog(2131624015)
                    requestData()
                } else {
                    ToastUtils2.showToast("网络连接失败")
                }
            }
        }

        findViewById<TextView>(R.id.tv_month).setOnClickListener {
            // Same steps as the week tab, using monthList and the current-month word.
            findViewById<RecyclerView>(R.id.rv_time).removeAllViews()
            MobclickAgent.onEvent(this, "month")
            // 周按钮
            findViewById<TextView>(R.id.tv_week).setTextColor(resources.getColor(2131034181))
            findViewById<TextView>(R.id.tv_week).setBackgroundResource(2131034229)
            // 月按钮
            findViewById<TextView>(R.id.tv_month).setTextColor(resources.getColor(2131034229))
            findViewById<TextView>(R.id.tv_month).setBackgroundResource(2131165441)
            // 年控件
            findViewById<TextView>(R.id.tv_year).setTextColor(resources.getColor(2131034181))
            findViewById<TextView>(R.id.tv_year).setBackgroundResource(2131034229)
            // 刷新日期
            statisticsMode = 2
            year = Calendar.getInstance()[Calendar.YEAR]
            billTimeAdapter!!.setList(monthList)
            // A null monthList leaves only the tab styling and mode changed, with no request.
            if (null != monthList) {
                monthly = monthList!![0].index
                for ((i, bean) in monthList!!.withIndex()) {
                    if (bean.indexName.contains("本月")) {
                        billTimeAdapter!!.selectedPosition = i
                        monthly = monthList!![i].index
                        if (monthList!!.size > 0) {
                            findViewById<RecyclerView>(R.id.rv_time).scrollToPosition(i - 2)
                        }
                        break
                    }
                }

                monthToDate(true, monthly!!)
                monthToDate(false, monthly!!)
                billTimeAdapter!!.notifyDataSetChanged()
                isRefresh = true
                isLoadMore = false
                pageNum = 1
                if (isInternetAvailable()) {
                    showProgressDialog(2131624015)
                    requestData()
                } else {
                    ToastUtils2.showToast("网络连接失败")
                }
            }
        }

        findViewById<TextView>(R.id.tv_year).setOnClickListener {
            // Same steps as the week tab, using yearList and the current-year word. Year is not
            // reset to the calendar year here, because the chosen entry supplies it.
            findViewById<RecyclerView>(R.id.rv_time).removeAllViews()
            MobclickAgent.onEvent(this, "year")
            // 周按钮
            findViewById<TextView>(R.id.tv_week).setTextColor(resources.getColor(2131034181))
            findViewById<TextView>(R.id.tv_week).setBackgroundResource(2131034229)
            // 月按钮
            findViewById<TextView>(R.id.tv_month).setTextColor(resources.getColor(2131034181))
            findViewById<TextView>(R.id.tv_month).setBackgroundResource(2131034229)
            // 年控件
            findViewById<TextView>(R.id.tv_year).setTextColor(resources.getColor(2131034229))
            findViewById<TextView>(R.id.tv_year).setBackgroundResource(2131165441)
            // 刷新日期
            statisticsMode = 3
            billTimeAdapter!!.setList(yearList)
            // A null yearList leaves only the tab styling and mode changed, with no request.
            if (null != yearList) {
                year = yearList!![0].index
                for ((i, bean) in yearList!!.withIndex()) {
                    if (bean.indexName.contains("今年")) {
                        billTimeAdapter!!.selectedPosition = i
                        year = yearList!![i].index
                        if (yearList!!.size > 5) {
                            findViewById<RecyclerView>(R.id.rv_time).scrollToPosition(i - 2)
                        }
                        break
                    }
                }
                yearToDate(true)
                yearToDate(false)
                billTimeAdapter!!.notifyDataSetChanged()
                isRefresh = true
                isLoadMore = false
                pageNum = 1
                if (isInternetAvailable()) {
                    showProgressDialog(2131624015)
                    requestData()
                } else {
                    ToastUtils2.showToast("网络连接失败")
                }
            }
        }

        findViewById<TextView>(R.id.tv_money_rank).setOnClickListener {
            // Switching sort changes only the list order, so just the list is reloaded from page
            // 1, using the last chart total. Nothing is requested before a chart total exists.
            sortField = "bill_amount"
            // The two sort buttons swap between the selected and unselected backgrounds.
            findViewById<TextView>(R.id.tv_money_rank).setBackgroundResource(2131165478)
            findViewById<TextView>(R.id.tv_time_rank).setBackgroundResource(2131165464)
            if (currentAmount.isNotEmpty()) {
                isRefresh = true
                isLoadMore = false
                pageNum = 1
                if (isInternetAvailable()) {
                    showProgressDialog(2131624015)
                    requestBillList(BigDecimal(currentAmount))
                } else {
                    ToastUtils2.showToast("网络连接失败")
                }
            }
        }

        findViewById<TextView>(R.id.tv_time_rank).setOnClickListener {
            // Same as the amount sort, using the bill date as the sort field.
            sortField = "bill_date"
            findViewById<TextView>(R.id.tv_time_rank).setBackgroundResource(2131165478)
            findViewById<TextView>(R.id.tv_money_rank).setBackgroundResource(2131165464)
            if (currentAmount.isNotEmpty()) {
                isRefresh = true
                isLoadMore = false
                pageNum = 1
                if (isInternetAvailable()) {
                    showProgressDialog(2131624015)
                    requestBillList(BigDecimal(currentAmount))
                } else {
                    ToastUtils2.showToast("网络连接失败")
                }
            }
        }
    }

    /**
     * 分页获取账单列表
     */
    private fun requestBillList(amount: BigDecimal) {
        // Builds the query from shared state: the current page, the period from startDate and
        // endDate, and sortField. amount is not sent; it becomes the adapter's maxAmount.
        val map: MutableMap<String, Any> = HashMap()
        map["pageNum"] = pageNum
        map["pageSize"] = pageSize
        map["billType"] = billType
        map["billName"] = billName!!
        map["startDate"] = startDate
        map["endDate"] = endDate
        map["sortField"] = sortField

        if (isInternetAvailable()) {
            // requestBillList keeps its coroutine in billListJob and showChartPopup in
            // popupBillsJob, so onDestroy cancels both.
            billListJob = CoroutineScope(Dispatchers.Main).launch {
                try {
                    val data = EasyRetrofitClient(1).service.getBillDetails(map)
                    dismissProgressDialog()
                    // Both indicators are finished whichever action started the request, so
                    // refresh, load-more and button reloads share this path.
                    findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
                    findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
                    if (data.code == 200) {
                        // The list is cleared only when a refresh succeeds, so a failed one keeps
                        // the rows on screen and the list they index.
                        if (isRefresh) {
                            billDetailsList.clear()
                        }
                        // A page is appended after an optional clear, so load-more keeps the
                        // earlier pages. A null data field throws and goes to the catch, which
                        // takes pageNum back.
                        billDetailsList.addAll(data.data!!)
                        billChartDetailsAdapter!!.maxAmount = amount
                        // The adapter is given the same list object each time, and the full change
                        // notice redraws every row.
                        billChartDetailsAdapter!!.setList(billDetailsList)
                        //通知数据改变
                        billChartDetailsAdapter!!.notifyDataSetChanged()
                    } else {
                        if (isLoadMore) pageNum--
                        if (ToastUtils2.isLoginInvalid(data.code, data.message)) {
                            ToastUtils2.goLogin(this@BillChartDetailsEasyActivity)
                        } else {
                            ToastUtils2.showToast(data.message)
                        }
                    }
                } catch (e: Exception) {
                    if (isLoadMore) pageNum--
                    dismissProgressDialog()
                    findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
                    findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
                    ToastUtils2.showToast(e.toString())
                }
            }
        } else {
            // The offline path ends the same way as a failed request: pageNum is taken back for
            // load-more and both indicators are finished.
            if (isLoadMore) pageNum--
            dismissProgressDialog()
            findViewById<SmartRefreshLayout>(R.id.refresh).finishLoadMore()
            findViewById<SmartRefreshLayout>(R.id.refresh).finishRefresh()
            ToastUtils2.showToast("网络连接失败")
        }
    }

    /**
     * Set by the two chart listeners just before showChartPopup, and read in onChartGestureEnd to
     * decide whether to close the popup.
     */
    var isLongPress = false

    /**
     * 图表气泡
     */
    fun showChartPopup(
        index: Int,
        hasAmount: Boolean,
        windowx: Int,
        windowy: Int,
        amount: String,
        isFromLong: Boolean
    ) {
        MobclickAgent.onEvent(this, "chartHint")
        // A new content view is inflated for every popup, so the timer and the arrow margins below
        // belong to this popup's own views.
        val inflate = LayoutInflater.from(this).inflate(2131427407, null)
        // 关闭上一个弹窗
        if (null != popupWindow) {
            if (popupWindow!!.isShowing) {
                popupWindow!!.dismiss()
            }
        }
        // The earlier popup was closed above, and this field now points to the new one even before
        // it is shown. The content is measured later with measure(0, 0) for placement.
        popupWindow = PopupWindow(inflate, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, false)
        popupWindow!!.isOutsideTouchable = true
        // index comes from the chart's x value, so it matches the order of statisticsDataList that
        // setChart drew.
        val itemBean = statisticsDataList!![index]
        val ll_no_amount: LinearLayout = inflate.findViewById(R.id.ll_no_amount)
        val ll_have_amount: LinearLayout = inflate.findViewById(R.id.ll_have_amount)
        val rv_chart_marker: RecyclerView = inflate.findViewById(R.id.rv_chart_marker)
        val iv_bottom: ImageView = inflate.findViewById(R.id.iv_bottom)
        val tv_amount_chart: TextView = inflate.findViewById(R.id.tv_amount_chart)
        if (hasAmount) {
            // 有数据
            ll_no_amount.visibility = View.GONE
            ll_have_amount.visibility = View.VISIBLE
            val linearLayoutManager = LinearLayoutManager(this)
            linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
            rv_chart_marker.setLayoutManager(linearLayoutManager)
            rv_chart_marker.setAdapter(chartMarkerAdapter!!)

            // Asks for the period's first page of three bills sorted by amount, independent of the
            // list's sortField and paging.
            val map: MutableMap<String, Any> = HashMap()
            map["pageNum"] = 1
            map["pageSize"] = 3
            map["billType"] = billType
            map["startDate"] = itemBean.indexStartDate!!
            map["endDate"] = itemBean.indexEndDate!!
            map["sortField"] = "bill_amount"
            map["billName"] = billName!!

            if (isInternetAvailable()) {
                // The popup of an earlier touch still waiting for its bills gives way to this one.
                popupBillsJob?.cancel()
                popupBillsJob = CoroutineScope(Dispatchers.Main).launch {
                    try {
                        // The request runs on the IO dispatcher, and the code after it continues
                        // on the main thread to touch views.
                        val data =
                            withContext(Dispatchers.IO) {
                                EasyRetrofitClient(1).service.getBillDetails(
                                    map
                                )
                            }

                        // The popup is shown only when this request succeeds. On an error code or
                        // an exception it is built but never shown.
                        if (data.code == 200) {
                            tv_amount_chart.text = "￥$amount"
                            val bills = data.data
                            chartMarkerAdapter!!.setList(bills)
                            val metrics = DisplayMetrics()
                            windowManager.defaultDisplay.getMetrics(metrics)
                            val width = metrics.widthPixels
                            val location = IntArray(2)
                            findViewById<LineChart>(R.id.line_chart).getLocationOnScreen(location)
                            // Passing 0 for both specs measures the content with no size limit,
                            // giving its natural width.
                            popupWindow!!.contentView.measure(0, 0)
                            // The popup's height is three row heights plus 50dp, so its bottom
                            // edge sits on the point. For example, with 40px rows and a density of
                            // 2, the height is 220px above the touch.
                            val itemView = inflate.findViewById<RecyclerView>(R.id.rv_chart_marker).getChildAt(0)
                            itemView.measure(0, 0)
                            val height = itemView.measuredHeight * 3 + dp2px(50f)
                            val width1 = popupWindow!!.contentView.measuredWidth
                            // 21dp in pixels, used as the inset for the arrow. For example, at a
                            // density of 3 it is 63.
                            val dp2px = dp2px(21f)
                            // The popup is placed in one of three ways. If it would overflow the
                            // right edge of the screen, it is moved left by the overflow and the
                            // arrow is shifted right by as much. If centering it would push it
                            // past the left edge, it is moved left by windowx plus 21dp and the
                            // arrow follows the point. Otherwise it is centered on the point with
                            // the arrow in the middle.
                            if (width1 + windowx > width) {
                                // For example, with a screen width of 1080, width1 400, windowx
                                // 900 and an inset of 63: 400 + 900 > 1080, so v = 400 - (1080 -
                                // 900 - 63) = 283. The arrow margin is 283 and the popup's left
                                // edge is location[0] + 607.
                                val v = width1 - (width - windowx - dp2px)
                                val layoutParams = iv_bottom.layoutParams as LinearLayout.LayoutParams
                                layoutParams.setMargins(
                                    v,
                                    0,
                                    0,
                                    0
                                )
                                iv_bottom.layoutParams = layoutParams
                                popupWindow!!.showAtLocation(
                                    inflate,
                                    Gravity.NO_GRAVITY,
                                    location[0] + windowx - 10 - v,
                                    location[1] + windowy - height
                                )
                            } else if (windowx + dp2px - width1 / 2 < 0) {
                                // For example, with windowx 50, an inset of 63 and width1 400, 50
                                // + 63 - 200 is below zero. The arrow margin becomes 113 and the
                                // popup's left edge becomes location[0] - 73.
                                val layoutParams = iv_bottom.layoutParams as LinearLayout.LayoutParams
                                layoutParams.setMargins(
                                    windowx + dp2px,
                                    0,
                                    0,
                                    0
                                )
                                iv_bottom.layoutParams = layoutParams
                                popupWindow!!.showAtLocation(
                                    inflate,
                                    Gravity.NO_GRAVITY,
                                    location[0] + windowx - 10 - (windowx + dp2px),
                                    location[1] + windowy - height
                                )
                            } else {
                                // In the centered case the arrow margin is half the width minus
                                // 10, and the popup's left edge is windowx minus 10 minus half its
                                // width.
                                val layoutParams = iv_bottom.layoutParams as LinearLayout.LayoutParams
                                layoutParams.setMargins(
                                    width1 / 2 - 10,
                                    0,
                                    0,
                                    0
                                )
                                iv_bottom.layoutParams = layoutParams
                                popupWindow!!.showAtLocation(
                                    inflate,
                                    Gravity.NO_GRAVITY,
                                    location[0] + windowx - 10 - width1 / 2,
                                    location[1] + windowy - height
                                )
                            }
                            // The timer reads the popupWindow field when the two seconds end, so
                            // it closes whichever popup is showing at that time, which may be a
                            // newer one.
                            if (!isFromLong) {
                                inflate.postDelayed({
                                    if (null != popupWindow) {
                                        if (popupWindow!!.isShowing) {
                                            popupWindow!!.dismiss()
                                        }
                                    }
                                }, 2000)
                            }
                        } else {
                            if (ToastUtils2.isLoginInvalid(data.code, data.message)) {
                                ToastUtils2.goLogin(
                                    this@BillChartDetailsEasyActivity
                                )
                            } else {
                                ToastUtils2.showToast(data.message)
                            }
                        }
                    } catch (e: Exception) {
                        // A cancelled request, from a newer touch, a gesture end or onDestroy, is
                        // rethrown so it shows no toast.
                        if (e is CancellationException) throw e
                        ToastUtils2.showToast(e.toString())
                    }
                }
            } else {
                ToastUtils2.showToast("网络连接失败")
            }
        } else {
            //  无数据
            ll_no_amount.visibility = View.VISIBLE
            ll_have_amount.visibility = View.GONE
            val metrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(metrics)
            val width = metrics.widthPixels
            val location = IntArray(2)
            findViewById<LineChart>(R.id.line_chart).getLocationOnScreen(location)
            popupWindow!!.contentView.measure(0, 0)
            val height = popupWindow!!.contentView.measuredHeight
            val width1 = popupWindow!!.contentView.measuredWidth
            val dp2px = dp2px(21f)
            // Same three placements as the popup with bills. In the centered case the arrow margin
            // here is the full half-width, without the 10px offset.
            if (width1 + windowx > width) {
                val v = width1 - (width - windowx - dp2px)
                val layoutParams = iv_bottom.layoutParams as LinearLayout.LayoutParams
                layoutParams.setMargins(
                    v,
                    0,
                    0,
                    0
                )
                iv_bottom.layoutParams = layoutParams
                popupWindow!!.showAtLocation(
                    inflate,
                    Gravity.NO_GRAVITY,
                    location[0] + windowx - 10 - v,
                    location[1] + windowy - height
                )
            } else if (windowx + dp2px - width1 / 2 < 0) {
                val layoutParams = iv_bottom.layoutParams as LinearLayout.LayoutParams
                layoutParams.setMargins(
                    windowx + dp2px,
                    0,
                    0,
                    0
                )
                iv_bottom.layoutParams = layoutParams
                popupWindow!!.showAtLocation(
                    inflate,
                    Gravity.NO_GRAVITY,
                    location[0] + windowx - 10 - (windowx + dp2px),
                    location[1] + windowy - height
                )
            } else {
                val layoutParams = iv_bottom.layoutParams as LinearLayout.LayoutParams
                layoutParams.setMargins(
                    width1 / 2,
                    0,
                    0,
                    0
                )
                iv_bottom.layoutParams = layoutParams
                popupWindow!!.showAtLocation(
                    inflate,
                    Gravity.NO_GRAVITY,
                    location[0] + windowx - 10 - width1 / 2,
                    location[1] + windowy - height
                )
            }
            // As with the popup with bills, only a tap popup gets the two-second close.
            if (!isFromLong) {
                inflate.postDelayed({
                    if (null != popupWindow) {
                        if (popupWindow!!.isShowing) {
                            popupWindow!!.dismiss()
                        }
                    }
                }, 2000)
            }
        }
    }

    /**
     * Each job holds one kind of request. requestData cancels chartJob before starting a new one,
     * showChartPopup does the same with popupBillsJob, and onDestroy cancels all of them.
     */
    private var chartJob: Job? = null
    private var billListJob: Job? = null
    private var popupBillsJob: Job? = null

    /**
     * 请求数据
     */
    private fun requestData() {
        //参数
        val map: MutableMap<String, Any> = HashMap()
        // year is always sent. week goes only with mode 1 and monthly only with mode 2, and year
        // mode sends neither. A null in the needed field throws here, before any coroutine starts.
        map["year"] = year!!
        when (statisticsMode) {
            1 -> map["week"] = week!!
            2 -> map["monthly"] = monthly!!
        }
        map["statisticsMode"] = statisticsMode
        map["billType"] = billType
        map["billName"] = billName!!

        // A newer period replaces a request still running, so its late reply cannot overwrite the chart.
        chartJob?.cancel()
        chartJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val data = EasyRetrofitClient(1).service.getBillChart(map)

                // On success currentAmount is set, which is what allows refresh, load-more and the
                // sort buttons to reload the list later. On failure the previous total and chart
                // stay.
                if (data.code == 200) {
                    val body = data.data!!
                    currentAmount = body.totalAmount!!
                    if (billType == 1) {
                        findViewById<TextView>(R.id.tv_amount).text = "总收入：${body.totalAmount}"
                    } else {
                        findViewById<TextView>(R.id.tv_amount).text = "总支出：${body.totalAmount}"
                    }
                    findViewById<TextView>(R.id.tv_mean).text = "平均值：${body.averageAmount}"

                    statisticsDataList = body.statisticsDataList
                    // The chart is drawn before the list request starts. The progress dialog stays
                    // open on success until requestBillList dismisses it.
                    setChart(body.averageAmount!!, statisticsDataList!!)
                    requestBillList(BigDecimal(body.totalAmount))
                } else {
                    if (ToastUtils2.isLoginInvalid(data.code, data.message)) {
                        ToastUtils2.goLogin(this@BillChartDetailsEasyActivity)
                        dismissProgressDialog()
                    } else {
                        // Both failure paths close the progress dialog here, because
                        // requestBillList, which would close it on success, is not reached.
                        dismissProgressDialog()
                        ToastUtils2.showToast(data.message)
                    }
                }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                dismissProgressDialog()
                ToastUtils2.showToast(e.toString())
            }
        }
    }

    /**
     * 设置图表数据
     */
    fun setChart(
        averageAmount: String,
        statisticsDataList: List<BillChartBean.StatisticsDataList>
    ) {
        // Builds one entry per period with x values 0, 1, 2 and so on. The tap and long-press
        // handlers rely on these consecutive x values to index statisticsDataList.
        val values: MutableList<Entry> =
            ArrayList()
        // 每个点的颜色
        val pointColors: MutableList<Int> = ArrayList()
        val mName: MutableList<String> = ArrayList()
        var labels = ArrayList<String>()
        var maxStr = "0"
        var index = 0
        for (i in statisticsDataList.indices) {
            val statisticsDataBean = statisticsDataList[i]
            values.add(
                Entry(
                    index.toFloat(),
                    statisticsDataBean.statisticsAmount.toFloat()
                )
            )
            // index always equals i, so each entry's x is its position in statisticsDataList.
            index++
            labels.add(statisticsDataBean.index.toString())
            // Periods above zero get the accent point color and the rest get grey.
            if (statisticsDataBean.statisticsAmount.toFloat() > 0) {
                pointColors.add(Color.parseColor("#02CDD2"))
            } else {
                pointColors.add(Color.parseColor("#888888"))
            }
            // maxStr keeps the original text of the largest amount, compared as floats, for use in
            // the max line's label. It starts at "0", so when no amount is above zero the max line
            // sits at 0 with the label "0". For example, amounts 12.5, 80 and 30 give "80".
            if (maxStr.toFloat() < statisticsDataBean.statisticsAmount.toFloat()) {
                maxStr = statisticsDataBean.statisticsAmount
            }
            // mName holds one empty string per period. Used as the left-axis formatter, it leaves
            // every y-axis label blank.
            mName.add("")
        }


        val set1 = LineDataSet(values, "")

        set1.setDrawCircles(false)
        set1.lineWidth = 2.5f

        // Circle drawing is turned off just above, so these point colors do not appear on the
        // chart.
        set1.setCircleColors(pointColors)
        set1.setCircleColor(Color.parseColor("#888888"))
        // A transparent highlight means a selected point draws no cross lines; the popup is the
        // only visible feedback.
        set1.highLightColor = Color.TRANSPARENT
        set1.setDrawFilled(true) //显示填充区域颜色,默认false
        set1.fillDrawable = resources.getDrawable(2131165292) //区域填充颜色

        val data = LineData(set1)
        // The new data replaces any earlier period's entries on the same chart view.
        findViewById<LineChart>(R.id.line_chart).data = data
        data.setDrawValues(false)

        val xAxis = findViewById<LineChart>(R.id.line_chart).xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.granularity = 0f
        xAxis.textColor = Color.parseColor("#888888")
        xAxis.textSize = 10f
        //不绘制x轴线 (网格)
        xAxis.setDrawGridLines(false)

        // The axis objects belong to the chart view and persist between calls, so each setChart
        // call reconfigures the same instances.
        val left = findViewById<LineChart>(R.id.line_chart).axisLeft
        left.granularity = 0f
        left.setDrawGridLines(false)
        left.valueFormatter = IndexAxisValueFormatter(mName)
        left.gridColor = Color.parseColor("#ffffff")

        val l = findViewById<LineChart>(R.id.line_chart).legend
        l.isEnabled = false

        //是否显示右侧的y轴
        val yAxis = findViewById<LineChart>(R.id.line_chart).axisRight
        yAxis.isEnabled = false
        val axisLeft = findViewById<LineChart>(R.id.line_chart).axisLeft
        axisLeft.isEnabled = true
        // Limit lines collect on the axis across calls, so without this clear, every period switch
        // would add another average line and max line.
        left.removeAllLimitLines() // 清除所有线


        //添加自定义线数据（平均值）
        val llXAxis = LimitLine(
            BigDecimal(averageAmount).toFloat(),
            ""
        )
        // The average line is dashed with 20px dashes and 10px gaps, and has no label text.
        llXAxis.setLineWidth(0.5f) // 线宽
        llXAxis.enableDashedLine(20f, 10f, 0f) // 虚线
        llXAxis.lineColor = Color.parseColor("#cccccc")
        llXAxis.labelPosition = LimitLine.LimitLabelPosition.RIGHT_TOP //设置标签的位置
        left.addLimitLine(llXAxis)///添加一条自定义线数据


        //添加自定义线数据（最大值）
        val llXAxis1 = LimitLine(
            BigDecimal(maxStr).toFloat(),
            ""
        )
        llXAxis1.setLineWidth(0.5f) // 线宽
        // The max line is solid and labelled with the largest amount's original text.
        llXAxis1.setLabel(maxStr)
        llXAxis1.lineColor = Color.parseColor("#cccccc")
        llXAxis1.labelPosition = LimitLine.LimitLabelPosition.RIGHT_TOP //设置标签的位置
        llXAxis1.setTextSize(7f) //设置标签字体大小
        llXAxis1.textColor = Color.parseColor("#888888") //设置标签字体颜色
        left.addLimitLine(llXAxis1)///添加一条自定义线数据

        findViewById<LineChart>(R.id.line_chart).description.isEnabled = false

        // The x labels are the period index numbers taken from statisticsDataList, one per entry.
        xAxis.setValueFormatter(IndexAxisValueFormatter(labels))
        findViewById<LineChart>(R.id.line_chart).setScaleEnabled(false)
        findViewById<LineChart>(R.id.line_chart).setNoDataText("暂无数据") //设置图标无数据时显示的title
        // The chart is redrawn now, then the line is animated in along the x axis over one second.
        findViewById<LineChart>(R.id.line_chart).invalidate()
        findViewById<LineChart>(R.id.line_chart).animateX(1000) //X轴的动画

    }

    /**
     * 编辑回调数据
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads the chart and list from page 1 whenever the detail screen returns, whatever
        // resultCode is. There is no network check or progress dialog on this path.
        if (requestCode == 100) {
            // 编辑成功回调
            isRefresh = true
            isLoadMore = false
            pageNum = 1
            requestData()
        }
    }

    fun dp2px(dpValue: Float): Int {
        // Uses the system display density, so 21dp at a density of 2.75 gives 57.75 + 0.5, which
        // truncates to 58.
        val scale: Float = Resources.getSystem().displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    override fun onDestroy() { //界面销毁停止协程
        super.onDestroy()
        // All four stored jobs are cancelled so that late responses cannot touch views after the
        // activity is destroyed.
        chartJob?.cancel()
        billTimeJob?.cancel()
        billListJob?.cancel()
        popupBillsJob?.cancel()
        // The popup is closed too, so no popup window stays attached after the activity is gone.
        popupWindow?.dismiss()
    }

    /**
     * 根据所选周计算开始或结束日期
     */
    fun weekToDate(
        isStart: Boolean,
        week: Int
    ) {
        // Writes startDate when isStart is true and endDate otherwise; callers make both calls one
        // after the other with the same week.
        if (isStart) {
            // 开始日期
            val cal = Calendar.getInstance()
            // Week numbering follows the default locale's Calendar rules, so the Monday found for
            // a week number depends on that locale's first day of week and minimum days in the
            // first week.
            cal[Calendar.DAY_OF_WEEK] = Calendar.MONDAY
            cal[Calendar.YEAR] = year!!
            cal[Calendar.WEEK_OF_YEAR] = week
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            startDate = sdf.format(cal.time)
        } else {
            // 结束日期  加6天
            val cal = Calendar.getInstance()
            cal[Calendar.DAY_OF_WEEK] = Calendar.MONDAY
            cal[Calendar.YEAR] = year!!
            cal[Calendar.WEEK_OF_YEAR] = week
            // Adding 6 to DAY_OF_WEEK moves forward six days and carries into the next month or
            // year when needed, so a week that crosses the end of the year ends in the following
            // year.
            cal.add(Calendar.DAY_OF_WEEK, 6)
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            endDate = sdf.format(cal.time)
        }
    }

    fun monthToDate(
        isStart: Boolean,
        month: Int
    ) {
        // month is 1-based and is shifted to Calendar's 0-based MONTH. For example, 3 becomes 2.
        if (isStart) {
            //某月第一天
            val cal = Calendar.getInstance()
            cal[Calendar.YEAR] = year!!
            cal[Calendar.MONTH] = month - 1
            // getMinimum(DAY_OF_MONTH) is 1, so startDate is the first day of that month.
            cal[Calendar.DAY_OF_MONTH] = cal.getMinimum(Calendar.DAY_OF_MONTH)
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            startDate = sdf.format(cal.time)

        } else {
            //某月最后一天
            val cal = Calendar.getInstance()
            // Day 1 first, so today's day of month cannot carry a short month into the next one
            // (February 31 would become March 3). getActualMaximum then gives 28, 29, 30 or 31 for
            // that month and that year. For example, February 2024 gives 29.
            cal[Calendar.DAY_OF_MONTH] = 1
            cal[Calendar.YEAR] = year!!
            cal[Calendar.MONTH] = month - 1
            cal[Calendar.DAY_OF_MONTH] = cal.getActualMaximum(Calendar.DAY_OF_MONTH)
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            endDate = sdf.format(cal.time)
        }
    }

    /**
     * Writes startDate when isStart is true and endDate otherwise, both from the year field.
     */
    fun yearToDate(isStart: Boolean) {
        if (isStart) {
            // 一年开始时间
            val cal = Calendar.getInstance()
            // clear resets every field, so setting only YEAR gives the first day of that year at
            // midnight, with nothing carried over from the current time.
            cal.clear()
            cal[Calendar.YEAR] = year!!
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            startDate = sdf.format(cal.time)
        } else {
            // 一年结束时间
            val cal = Calendar.getInstance()
            cal.clear()
            cal[Calendar.YEAR] = year!!
            // Rolling DAY_OF_YEAR back by one from the first day wraps to the last day of the same
            // year without changing the year, so it lands on day 365, or day 366 in a leap year.
            cal.roll(Calendar.DAY_OF_YEAR, -1)
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            endDate = sdf.format(cal.time)
        }
    }
}
