/*
 * Shows income or expense statistics for a chosen week, month or year as a line chart with a
 * per-category ranking list below it. initView builds both lists, works out the default year, week
 * and month, and then starts two coroutines: one fetches the selectable periods (getBillTime) and
 * one fetches the chart (requestData). The fields year, week, monthly, statisticsMode and billType
 * are shared state. The period list, the week/month/year tabs and the expense/income buttons
 * change these fields and then call requestData again. Tapping or long-pressing a chart point
 * passes that point's row of statisticsDataList to showChartPopup. onDestroy cancels every job and
 * dismisses the popup.
 */
package com.cytaria.all.accounting.ui.home.bill

import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.format.DateUtils
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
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
import app.accounting.adapter.BillTimeAdapter
import app.accounting.adapter.SingleBillAdapter2
import app.accounting.adapter.TypeStatisticsAdapter
import com.cytaria.all.accounting.api.EasyRetrofitClient
import com.cytaria.all.accounting.bean.BillChartBean
import com.cytaria.all.accounting.bean.BillTimeBean
import com.cytaria.all.accounting.ui.base.BaseEasyActivity
import com.cytaria.all.accounting.util.StatusBarUtil
import com.cytaria.all.accounting.util.isInternetAvailable
import com.umeng.analytics.MobclickAgent

import common.util.ToastUtils2

import kotlinx.android.synthetic.main.activity_bill_chart_easy.*
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap

/**
 * Each request is built from the mutable fields below when it is sent. A click handler must set
 * the fields before it calls requestData, or the request goes out with the old period.
 */
class BillChartEasyActivity() : BaseEasyActivity() {
    /**
     * These three lists stay null until the getBillTime reply arrives. The week, month and year
     * tabs check them for null before selecting an entry or requesting data.
     */
    var yearList: MutableList<BillTimeBean.InfoBean>? = null
    var monthList: MutableList<BillTimeBean.InfoBean>? = null
    var weekList: MutableList<BillTimeBean.InfoBean>? = null
    var billTimeAdapter: BillTimeAdapter? = null
    var billChartAdapter: TypeStatisticsAdapter? = null
    var chartMarkerAdapter: SingleBillAdapter2? = null
    /**
     * year is sent with every chart request. week is sent only when statisticsMode is 1, and
     * monthly only when it is 2. The !! in requestData throws if the field needed for the current
     * mode is still null.
     */
    var year: Int? = null
    var week: Int? = null
    var monthly: Int? = null
    var billType = 2  // 1收入，2支出
    var statisticsMode = 1  //统计方式，1周，2月，3年
    var typeStatisticsList: MutableList<BillChartBean.TypeStatisticsList>? = null // 分类记录表
    /**
     * Row i of this list backs chart entry i, because setChart uses the row index as the entry's
     * x. Both popup paths rely on this to turn a highlight's x back into a row.
     */
    var statisticsDataList: MutableList<BillChartBean.StatisticsDataList>? = null // 图表表格数据

    override fun setLayoutId(): Int {
        return  R.layout.activity_bill_chart_easy
    }
    /**
     * chartJob is replaced on each requestData call. popupBillsJob is replaced on each popup that
     * has an amount. All three jobs are cancelled in onDestroy.
     */
    private var chartJob: Job? = null
    private var billTimeJob: Job? = null
    private var popupBillsJob: Job? = null
    /**
     * Runs before initData, which attaches listeners to the adapters created here, so both
     * adapters must exist by the time initData runs.
     */
    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, rl_title)

        MobclickAgent.onEvent(this, "chart")
        val manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.HORIZONTAL
        rv_time.layoutManager= manager
        // 加载时间的适配器
        billTimeAdapter = BillTimeAdapter()
        rv_time.adapter= billTimeAdapter

        val manager1 = LinearLayoutManager(this)
        manager1.orientation = LinearLayoutManager.VERTICAL
        rv_chart.layoutManager= manager1

        // 分类记录表适配器
        val inflate = LayoutInflater.from(this).inflate(R.layout.view_line_chart_bill, null)
        // The adapter starts with the current billType. requestData updates its mode again after
        // every reply, so rows follow the type switch.
        billChartAdapter =TypeStatisticsAdapter( billType)
        rv_chart.adapter= billChartAdapter
        billChartAdapter!!.addHeaderView(inflate)
        // 点击图表显示消息的适配器
        chartMarkerAdapter = SingleBillAdapter2()


        //设置默认时间
        val date = Calendar.getInstance()
        // The year format gives a four-digit string, which becomes the default year sent in the
        // first chart request.
        val year = SimpleDateFormat("yyyy").format(date.time)
        this.year = year.toInt()
        val dateNow = Date()

        val calendar = Calendar.getInstance()
        // The step below goes back (DAY_OF_WEEK + 5) % 7 days. With Calendar's SUNDAY = 1 that is
        // 6 days, with MONDAY = 2 it is 0, and with SATURDAY = 7 it is 5.
        calendar.time = dateNow
        // The week of today's Monday, so that a Sunday falls in the Monday..Sunday week the time list calls 本周.
        calendar.add(Calendar.DAY_OF_MONTH, -((calendar[Calendar.DAY_OF_WEEK] + 5) % 7))
        // Counted in weeks from the Monday of this year's week 1, as the time list and weekToDate
        // count them: in late December that Monday's own week of year can already be 1.
        val first = Calendar.getInstance()
        // first keeps the current time of day, so the millisecond gap to calendar is close to
        // whole weeks. Math.round absorbs an hour gained or lost across daylight saving. Example:
        // if this week's Monday is exactly 3 weeks after first, week = 1 + 3 = 4.
        first[Calendar.DAY_OF_WEEK] = Calendar.MONDAY
        first[Calendar.WEEK_OF_YEAR] = 1
        val week = 1 + Math.round((calendar.timeInMillis - first.timeInMillis) / DateUtils.WEEK_IN_MILLIS.toDouble()).toInt()
        this.week = week
        // "MM" always yields two digits. For "07" only the second digit is parsed, giving 7. For
        // "11" the whole string is parsed, giving 11.
        val month = SimpleDateFormat("MM").format(date.time)
        val substring = month.substring(0, 1)
        if(substring == "0"){
            val substring1 = month.substring(1, 2)
            this.monthly = substring1.toInt()
        }else{
            this.monthly = month.toInt()
        }


        // 获取时间
        val hashMap2 = HashMap<String, Any>()
        // With no connection, neither request is started. The dismiss call here closes nothing,
        // since no dialog has been shown yet.
        if (isInternetAvailable()) {
            billTimeJob = CoroutineScope(Dispatchers.Main).launch {
                try {
                    val apiService = EasyRetrofitClient(1).service
                    val result = apiService.getBillTime(hashMap2)
                    // Both this reply and the chart reply dismiss the progress dialog, so
                    // whichever arrives first closes it.
                    dismissProgressDialog()
                    if (result.code == 200) {
                        val data1 = result.data!!
                        monthList = data1.monthList
                        weekList = data1.weekList
                        yearList = data1.yearList
                        // The week list is shown no matter which tab is active when the reply
                        // lands. week first falls back to the first entry, and is then replaced by
                        // the entry whose name contains 本周, if there is one.
                        billTimeAdapter!!.setList(weekList)
                        // This coroutine only updates week and does not call requestData. The
                        // chart already on its way was requested with the week computed in
                        // initView.
                        this@BillChartEasyActivity.week = weekList!![0].index
                        val iterator3 = weekList!!.iterator()
                        var index = 0
                        while (iterator3.hasNext()) {
                            val info_Bean = iterator3.next()
                            if (info_Bean.indexName.contains("本周")) {
                                billTimeAdapter!!.selectedPosition = index
                                // With more than five periods, scrolling to index - 2 puts the
                                // current one about third from the left. For example, index 10
                                // scrolls to 8.
                                if ( weekList!!.size > 5) {
                                    rv_time.scrollToPosition( index - 2)
                                }
                                this@BillChartEasyActivity.week =  weekList!![index].index
                                break
                            }
                            index++
                        }
                        billTimeAdapter!!.notifyDataSetChanged()
                    } else if (ToastUtils2.isLoginInvalid(result.code, result.message)) {
                        ToastUtils2.goLogin(this@BillChartEasyActivity)
                    } else {
                        ToastUtils2.showToast(result.message)
                    }
                } catch (e: Exception) {
                    dismissProgressDialog()
                    ToastUtils2.showToast(e.toString())

                }
            }
            // Dispatchers.Main posts the launched coroutine instead of running it in place. So
            // this dialog appears before either coroutine can reach its dismiss call.
            showProgressDialog(R.string.intent_data_loading)
            requestData()
        } else {
            dismissProgressDialog()
            ToastUtils2.showToast("网络连接失败")
        }


    }

    /**
     * At most one popup is referenced at a time. showChartPopup dismisses the current one before
     * building a new one.
     */
    var popupWindow: PopupWindow? = null
    /**
     * Example: in mode 2 with monthly = 7 the map holds year, monthly = 7, statisticsMode = 2 and
     * billType. In mode 3 it holds only year, statisticsMode and billType.
     */
    private fun requestData() {
        val hashMap = HashMap<String, Any>()
        hashMap["year"] = this.year!!
        when (this.statisticsMode) {
            1 -> {
                hashMap["week"] = this.week!!
            }
            2 -> {
                hashMap["monthly"] = this.monthly!!
            }
        }
        hashMap["statisticsMode"] = this.statisticsMode
        hashMap["billType"] = this.billType
        // A newer period or type replaces a request still running, so its late reply cannot overwrite the chart.
        chartJob?.cancel()
        chartJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val apiService = EasyRetrofitClient(1).service
                val result = apiService.getBillChart(hashMap)
                dismissProgressDialog()
                // On success the totals, the chart and the ranking list are all refreshed from the
                // same reply, so they describe the same period and type.
                if (result.code == 200) {
                    val data1 = result.data!!
                    if(billType == 1){
                        tv_amount.text = "总收入：" + data1.totalAmount.toString()
                    }else{
                        tv_amount.text = "总支出：" + data1.totalAmount.toString()
                    }

                    tv_mean.text = "平均值：" + data1.averageAmount.toString()
                    // The list is stored before setChart runs, so any popup opened on the new
                    // chart reads matching rows.
                    this@BillChartEasyActivity.statisticsDataList = data1.statisticsDataList!!
                    this@BillChartEasyActivity.setChart(data1.averageAmount!!, this@BillChartEasyActivity.statisticsDataList!!)
                    this@BillChartEasyActivity.typeStatisticsList = data1.typeStatisticsList

                    // mode is set before setList so the rebound rows use the current bill type.
                    billChartAdapter!!.mode = billType
                    billChartAdapter!!.setList(this@BillChartEasyActivity.typeStatisticsList )
                    billChartAdapter!!.notifyDataSetChanged()
                } else if (ToastUtils2.isLoginInvalid(result.code,result.message)) {
                    ToastUtils2.goLogin(this@BillChartEasyActivity)
                } else {
                    ToastUtils2.showToast(result.message)
                }
            } catch (e: Exception) {
                // Rethrowing keeps a cancelled request silent. The newer request that replaced it
                // showed its own dialog, and this catch would otherwise close that dialog early
                // and show a toast.
                if (e is CancellationException) throw e
                dismissProgressDialog()
                ToastUtils2.showToast(e.toString())
            }
        }
    }

    /**
     * Set to true by a long press and to false by a tap. Gesture end closes the popup only when
     * this is true, so tap popups rely on their two-second timer instead.
     */
    var isLongPress: Boolean =false
    override fun initData() {
        iv_back.setOnClickListener {
            finish()
        }
        /*  线条  */
        line_chart.setOnChartGestureListener(object : OnChartGestureListener{
            override fun onChartGestureEnd(
                me: MotionEvent?,
                lastPerformedGesture: ChartTouchListener.ChartGesture?) {
                // Lifting the finger after a long press closes the popup that the press opened.
                if(popupWindow!=null &&popupWindow!!.isShowing && isLongPress){
                    popupWindow!!.dismiss()
                }
                // A long-press popup still waiting for its bills is not shown after the finger lifts.
                if (isLongPress) popupBillsJob?.cancel()
            }

            override fun onChartGestureStart(
                me: MotionEvent?,
                lastPerformedGesture: ChartTouchListener.ChartGesture?) {}

            override fun onChartLongPressed(me: MotionEvent?) {
                val x: Float = me!!.x
                val y: Float = me.y
                // No point is found before the chart has data or far from the line.
                val highlight = line_chart.getHighlightByTouchPoint(x, y) ?: return

                // Long-press path: the highlight's point index (x) is read as a float string
                // like "3.0", and the part before the dot is used as the row index into
                // statisticsDataList.
                val split = highlight.x.toString().split(".")
                // Screen positions of the highlight are cut to whole pixels by taking the text
                // before the dot, so 123.7 becomes 123.
                val xValue = highlight.xPx.toString().split(".")[0].toInt()
                val yValue = highlight.yPx.toString().split(".")[0].toInt()
                var hasAmount = false
                // A row with an amount above zero makes the popup fetch bills. A zero or negative
                // amount shows the "no amount" layout.
                if(statisticsDataList!![split[0].toInt()].statisticsAmount.toDouble() > 0){
                    hasAmount = true
                }else{
                    hasAmount = false
                }
                // The amount is printed with at least two decimals when it has a fraction part:
                // "12.5" becomes "12.50" and "12.0" becomes "12.00", while "12.25" is left as is.
                var amount = BigDecimal(highlight.y.toString()).toPlainString()
                if(amount.contains(".")){
                    val split = amount.split(".")
                    if(split[1].length <= 1){
                        amount += "0"
                    }
                }

                // The flag is set before the popup opens so the coming gesture end can close it.
                this@BillChartEasyActivity.isLongPress = true
               showChartPopup(split[0].toInt(),hasAmount,xValue,yValue,amount , true )
            }

            override fun onChartDoubleTapped(me: MotionEvent?) {}

            override fun onChartSingleTapped(me: MotionEvent?) { }

            override fun onChartFling(
                me1: MotionEvent?,
                me2: MotionEvent?,
                velocityX: Float,
                velocityY: Float) {}

            override fun onChartScale(me: MotionEvent?, scaleX: Float, scaleY: Float) {

            }

            override fun onChartTranslate(me: MotionEvent?, dX: Float, dY: Float) { }
        })

        line_chart.setOnChartValueSelectedListener(object : OnChartValueSelectedListener{
            // Tap path: it uses the same row lookup and amount formatting as the long press, but
            // clears isLongPress so the popup closes itself after two seconds.
            override fun onValueSelected(e: Entry?, h: Highlight?) {
                val xValue = h!!.xPx.toString().split(".")[0].toInt()
                val yValue = h.yPx.toString().split(".")[0].toInt()

                val split = h.x.toString().split(".")


                var hasAmount = false
                if(statisticsDataList!![split[0].toInt()].statisticsAmount.toDouble() > 0){
                    hasAmount = true
                }else{
                    hasAmount = false
                }
                var amount = BigDecimal(h.y.toString()).toPlainString()
                if(amount.contains(".")){
                    val split = amount.split(".")
                    if(split[1].length <= 1){
                        amount += "0"
                    }
                }
                this@BillChartEasyActivity.isLongPress = false

                showChartPopup(split[0].toInt(),hasAmount,xValue,yValue,amount , false )
            }

            override fun onNothingSelected() {

            }

        })


        // The clicked position picks an entry from the list of the current mode. Its index goes
        // into week, monthly or year, and the chart is reloaded for it.
        billTimeAdapter!!.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                billTimeAdapter!!.selectedPosition = position
                when (statisticsMode) {
                    1 -> {
                        week = weekList!![position].index
                    }
                    2 -> {
                        monthly = monthList!![position].index
                    }
                    3 -> {
                        // Year entries carry a nullable index, hence the !! here.
                        year = yearList!![position].index!!
                    }
                }
                billTimeAdapter!!.notifyDataSetChanged()
                if (isInternetAvailable()) {
                    showProgressDialog(R.string.intent_data_loading)
                    requestData()
                } else {
                    ToastUtils2.showToast("网络连接失败")
                }
            }
        })
         //  2、分类表格点击
        billChartAdapter!!.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
                val typeStatisticsList1 = typeStatisticsList!![i]
                val intent = Intent(this@BillChartEasyActivity, BillChartDetailsEasyActivity::class.java)
                intent.putExtra("year",year)
                intent.putExtra("billType",billType)
                intent.putExtra("statisticsMode",statisticsMode)
                intent.putExtra("billName",typeStatisticsList1.billName)
                startActivityForResult(intent,100)
            }
        })
        // 切换支出收入按钮
        ll_expend.setOnClickListener {
            view_expend.visibility = View.VISIBLE
            view_income.visibility = View.INVISIBLE
            tv_expend.setTypeface(Typeface.DEFAULT_BOLD)
            tv_income.setTypeface(Typeface.DEFAULT)
            this.billType = 2
            tv_hint.text="支出排行榜"
            if (isInternetAvailable()) {
                showProgressDialog(R.string.intent_data_loading)
                requestData()
            } else {
                ToastUtils2.showToast("网络连接失败")
            }
        }
        ll_income.setOnClickListener {
            view_expend.visibility = View.INVISIBLE
            view_income.visibility = View.VISIBLE
            tv_expend.setTypeface(Typeface.DEFAULT)
            tv_income.setTypeface(Typeface.DEFAULT_BOLD)
            this.billType = 1
            tv_hint.text="收入排行榜"
            if (isInternetAvailable()) {
                showProgressDialog(R.string.intent_data_loading)
                requestData()
            } else {
                ToastUtils2.showToast("网络连接失败")
            }
        }

        // 按周、按月还是按年
        tv_week.setOnClickListener {
            MobclickAgent.onEvent(this, "week")
            rv_time.removeAllViews()
            tv_week.setTextColor(ContextCompat.getColor(this, R.color.white))
            tv_week.setBackgroundResource(R.drawable.text_blue_fillet_white_10_2_2)
            tv_month.setTextColor(ContextCompat.getColor(this, R.color.color_888888))
            tv_month.setBackgroundResource(R.color.white)
            tv_year.setTextColor(ContextCompat.getColor(this, R.color.color_888888))
            tv_year.setBackgroundResource(R.color.white)

            statisticsMode = 1
            year = Calendar.getInstance()[Calendar.YEAR]
            billTimeAdapter!!.setList(weekList)
            // If the period list has not arrived, the tab is restyled and the mode switched, but
            // no chart request is sent.
            if (weekList != null) {
                week = weekList!![0].index
                val iterator = weekList!!.iterator()
                var index = 0
                while (iterator.hasNext()) {
                    val info_Bean = iterator.next()
                    if (info_Bean.indexName.contains("本周")) {
                        billTimeAdapter!!.selectedPosition = index
                        if (weekList!!.size > 5) {
                            rv_time.scrollToPosition(index - 2)
                        }
                        week = weekList!![index].index
                        break
                    }
                    index++
                }
                billTimeAdapter!!.notifyDataSetChanged()
                if (isInternetAvailable()) {
                    showProgressDialog(R.string.intent_data_loading)
                    requestData()
                } else {
                    ToastUtils2.showToast("网络连接失败")
                }
            }
        }
        // The month tab follows the same steps as the week tab, selecting the entry containing 本月
        // and setting monthly.
        tv_month.setOnClickListener {
            MobclickAgent.onEvent(this, "month")
            rv_time.removeAllViews()
            tv_week.setTextColor(ContextCompat.getColor(this, R.color.color_888888))
            tv_week.setBackgroundResource(R.color.white)
            tv_month.setTextColor(ContextCompat.getColor(this, R.color.white))
            tv_month.setBackgroundResource(R.drawable.text_blue_fillet_white_10_2_2)
            tv_year.setTextColor(ContextCompat.getColor(this, R.color.color_888888))
            tv_year.setBackgroundResource(R.color.white)

            statisticsMode = 2
            year = Calendar.getInstance()[Calendar.YEAR]
            billTimeAdapter!!.setList(monthList)
            if (monthList != null) {
                monthly = monthList!![0].index
                val iterator = monthList!!.iterator()
                var index = 0
                while (iterator.hasNext()) {
                    val info_Bean = iterator.next()
                    if (info_Bean.indexName.contains("本月")) {
                        billTimeAdapter!!.selectedPosition = index
                        if (monthList!!.size > 5) {
                            rv_time.scrollToPosition(index - 2)
                        }
                        monthly = monthList!![index].index
                        break
                    }
                    index++
                }
                billTimeAdapter!!.notifyDataSetChanged()
                if (isInternetAvailable()) {
                    showProgressDialog(R.string.intent_data_loading)
                    requestData()
                } else {
                    ToastUtils2.showToast("网络连接失败")
                }
            }
        }
        // The year tab does not reset year first. It takes year from the first year entry and then
        // from the entry containing 今年.
        tv_year.setOnClickListener {
            MobclickAgent.onEvent(this, "year")
            rv_time.removeAllViews()
            tv_week.setTextColor(ContextCompat.getColor(this, R.color.color_888888))
            tv_week.setBackgroundResource(R.color.white)
            tv_month.setTextColor(ContextCompat.getColor(this, R.color.color_888888))
            tv_month.setBackgroundResource(R.color.white)
            tv_year.setTextColor(ContextCompat.getColor(this, R.color.white))
            tv_year.setBackgroundResource(R.drawable.text_blue_fillet_white_10_2_2)

            statisticsMode = 3
            billTimeAdapter!!.setList(yearList)
            if (yearList != null) {
                year = yearList!![0].index
                val iterator = yearList!!.iterator()
                var index = 0
                while (iterator.hasNext()) {
                    val info_Bean = iterator.next()
                    if (info_Bean.indexName.contains("今年")) {
                        billTimeAdapter!!.selectedPosition = index
                        if (yearList!!.size > 5) {
                            rv_time.scrollToPosition(index - 2)
                        }
                        year = yearList!![index].index
                        break
                    }
                    index++
                }
                billTimeAdapter!!.notifyDataSetChanged()
                if (isInternetAvailable()) {
                    showProgressDialog(R.string.intent_data_loading)
                    requestData()
                } else {
                    ToastUtils2.showToast("网络连接失败")
                }
            }
        }

    }

    /**
     * Rounds half up using the system display density. Example: density 2.75 turns 21dp into 57.75
     * + 0.5 = 58.25, which becomes 58.
     */
    fun dp2px(dp: Float): Int {
        val scale = Resources.getSystem().displayMetrics.density
        return (dp * scale + 0.5f).toInt()
    }
    /**
     * index is the row in statisticsDataList, x and y are the point's pixel position inside the
     * chart, and isLong decides whether the popup closes itself. With an amount, the popup is
     * shown only after the top bills of that row's date range arrive. Without one, it is shown at
     * once.
     */
    fun showChartPopup(index:Int,hasAmount:Boolean,x: Int, y: Int,amount:String,isLong:Boolean) {
        if(popupWindow!=null){
            if (popupWindow!!.isShowing){
                popupWindow!!.dismiss()
            }
        }

        MobclickAgent.onEvent(this, "chartHint")
        val view = LayoutInflater.from(this).inflate(R.layout.view_line_chart_popup, null)
        // The popup is created without focus and with outside touches enabled, so the chart keeps
        // receiving gestures while it is open.
        popupWindow = PopupWindow(view,  ViewGroup.LayoutParams.WRAP_CONTENT,  ViewGroup.LayoutParams.WRAP_CONTENT, false)

        popupWindow!!.isOutsideTouchable = true
        // This local shadows the field and holds only the row for the touched point.
        val statisticsDataList = statisticsDataList!![index]

        val ll_expend = view.findViewById<LinearLayout>(R.id.ll_no_amount)
        val ll_chart_list = view.findViewById<LinearLayout>(R.id.ll_chart_list)
        val rv_chart_list = view.findViewById<RecyclerView>(R.id.rv_chart_list)
        val iv_direction = view.findViewById<ImageView>(R.id.iv_direction)

        val tv_type_amount = view.findViewById<TextView>(R.id.tv_type_amount)
        if(hasAmount){
            ll_expend.visibility = View.GONE
            ll_chart_list.visibility = View.VISIBLE
            val layoutManager2 = LinearLayoutManager(this)
            layoutManager2.orientation = LinearLayoutManager.VERTICAL
            rv_chart_list.layoutManager= layoutManager2
            rv_chart_list.adapter= chartMarkerAdapter!!

            // The query asks for the first page of three bills of the current type inside the
            // row's start and end dates, sorted by bill_amount.
            val hashMap = HashMap<String, Any>()
            hashMap["pageNum"] = 1
            hashMap["pageSize"] = 3
            hashMap["billType"] = this.billType
            hashMap["startDate"] = statisticsDataList.indexStartDate!!
            hashMap["endDate"] = statisticsDataList.indexEndDate!!
            hashMap["sortField"] = "bill_amount"

            if (isInternetAvailable()) {
                // The popup of an earlier tap still waiting for its bills gives way to this one.
                popupBillsJob?.cancel()
                popupBillsJob = CoroutineScope(Dispatchers.Main).launch {
                    try {
                        val apiService = EasyRetrofitClient(1).service
                        val result = apiService.getBillDetails(hashMap)

                        if (result.code == 200) {
                            val data1 = result.data
                            // The year view labels a point's total as a month's total, and the
                            // week and month views label it as a day's total.
                            if(this@BillChartEasyActivity.statisticsMode == 3){
                                if(this@BillChartEasyActivity.billType == 1){
                                    tv_type_amount.text = "当月总收入："+  amount
                                }else{
                                    tv_type_amount.text = "当月总支出："+  amount
                                }
                            }else{
                                if(this@BillChartEasyActivity.billType == 1){
                                    tv_type_amount.text = "当日总收入："+  amount
                                }else{
                                    tv_type_amount.text = "当日总支出："+  amount
                                }
                            }
                            // The shared chartMarkerAdapter is refilled on each popup and attached
                            // to the popup's list above.
                            chartMarkerAdapter!!.setList(data1)
                            chartMarkerAdapter!!.notifyDataSetChanged()

                            // The screen width is used to keep the popup from running past the
                            // right edge.
                            val outMetrics = DisplayMetrics()
                            windowManager.defaultDisplay.getMetrics(outMetrics)
                            val widthPixels = outMetrics.widthPixels //得到屏幕宽度
                            val location = IntArray(2)
                            line_chart.getLocationOnScreen(location)
                            val chartTop = location[1]

                            // Measuring with 0 for both specs (UNSPECIFIED) gives the content's
                            // natural size before the popup is shown. The placement below needs
                            // that size.
                            popupWindow!!.contentView.measure(0,0)
                            val mPopUpHeight = popupWindow!!.contentView.measuredHeight
                            val mPopUpWidth = popupWindow!!.contentView.measuredWidth
                            // In every branch below, the popup's left edge is location[0] + x - 10
                            // - leftMargin, so the arrow always starts at location[0] + x - 10,
                            // just left of the point. Only where the popup body sits around the
                            // arrow changes.
                            val pixels = dp2px(21f)
                            // 判断是否超过右侧
                            if (x + mPopUpWidth > widthPixels) {
                                val leftMargin =
                                    mPopUpWidth - (widthPixels - x - pixels )

                                val layoutParams =
                                    iv_direction.layoutParams as LinearLayout.LayoutParams
                                layoutParams.setMargins(leftMargin, 0, 0, 0)
                                iv_direction.layoutParams = layoutParams
                                popupWindow!!.showAtLocation(view,Gravity.NO_GRAVITY,location[0]+x - 10 - leftMargin,
                                    location[1]+y - mPopUpHeight)
                            }else{
                                //判断是否超出左侧
                                if (x + pixels - mPopUpWidth / 2 < 0) {
                                    val leftMargin = x + pixels - 0

                                    val layoutParams =
                                        iv_direction.layoutParams as LinearLayout.LayoutParams
                                    layoutParams.setMargins(leftMargin, 0, 0, 0)
                                    iv_direction.layoutParams = layoutParams
                                    val i = x + pixels - 0
                                    popupWindow!!.showAtLocation(view,Gravity.NO_GRAVITY,location[0]+x - 10 - i,
                                        location[1]+y - mPopUpHeight)
                                } else {
                                    // Otherwise the arrow sits in the middle of the popup, which
                                    // is centred about 10px left of the point. Vertically the
                                    // popup's bottom rests at the point's y, so it opens above the
                                    // point.
                                    val leftMargin = mPopUpWidth / 2

                                    val layoutParams =
                                        iv_direction.layoutParams as LinearLayout.LayoutParams
                                    layoutParams.setMargins(leftMargin, 0, 0, 0)
                                    iv_direction.layoutParams = layoutParams
                                    popupWindow!!.showAtLocation(view,Gravity.NO_GRAVITY,location[0]+x - 10 - leftMargin,
                                        location[1]+y - mPopUpHeight)
                                }
                            }
                            // Tap popups close after 2000 ms. The runnable reads popupWindow when
                            // it runs, so it closes whichever popup is current at that moment.
                            if (!isLong){
                                view.postDelayed(object :Runnable{
                                    override fun run() {
                                        if(popupWindow!=null &&popupWindow!!.isShowing){
                                            popupWindow!!.dismiss()
                                        }
                                    }

                                },2000)
                            }
                        } else if (ToastUtils2.isLoginInvalid(result.code,result.message)) {
                            ToastUtils2.goLogin(this@BillChartEasyActivity)
                        } else {
                            ToastUtils2.showToast(result.message)
                        }
                    } catch (e: Exception) {
                        // A request replaced by a newer tap ends without a toast.
                        if (e is CancellationException) throw e
                        ToastUtils2.showToast(e.toString())
                    }
                }
            } else {
                ToastUtils2.showToast("网络连接失败")
            }
        }
        else{

            // Without an amount, no request is made. The "no amount" section is shown and the
            // popup is placed at once with the same arithmetic as above.
            ll_expend.visibility = View.VISIBLE
            ll_chart_list.visibility = View.GONE

            val outMetrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(outMetrics)
            val widthPixels = outMetrics.widthPixels //得到屏幕宽度
            val location = IntArray(2)
            line_chart.getLocationOnScreen(location)
            val chartTop = location[1]

            popupWindow!!.contentView.measure(0,0)
            val mPopUpHeight = popupWindow!!.contentView.measuredHeight
            val mPopUpWidth = popupWindow!!.contentView.measuredWidth
            val pixels = dp2px(21f)
            // 判断是否超过右侧
            if (x + mPopUpWidth > widthPixels) {
                val leftMargin =
                    mPopUpWidth - (widthPixels - x - pixels )

                val layoutParams =
                    iv_direction.layoutParams as LinearLayout.LayoutParams
                layoutParams.setMargins(leftMargin, 0, 0, 0)
                iv_direction.layoutParams = layoutParams
                popupWindow!!.showAtLocation(view,Gravity.NO_GRAVITY,location[0]+x - 10 - leftMargin,
                    location[1]+y - mPopUpHeight)
            }else{
                //判断是否超出左侧
                if (x + pixels - mPopUpWidth / 2 < 0) {
                    val leftMargin = x + pixels - 0

                    val layoutParams =
                        iv_direction.layoutParams as LinearLayout.LayoutParams
                    layoutParams.setMargins(leftMargin, 0, 0, 0)
                    iv_direction.layoutParams = layoutParams
                    val i = x + pixels - 0
                    popupWindow!!.showAtLocation(view,Gravity.NO_GRAVITY,location[0]+x - 10 - i,
                        location[1]+y - mPopUpHeight)
                } else {
                    val leftMargin = mPopUpWidth / 2

                    val layoutParams =
                        iv_direction.layoutParams as LinearLayout.LayoutParams
                    layoutParams.setMargins(leftMargin, 0, 0, 0)
                    iv_direction.layoutParams = layoutParams
                    popupWindow!!.showAtLocation(view,Gravity.NO_GRAVITY,location[0]+x - 10 - leftMargin,
                        location[1]+y - mPopUpHeight)
                }
            }
            if (!isLong){
                view.postDelayed(object :Runnable{
                    override fun run() {
                        if(popupWindow!=null &&popupWindow!!.isShowing){
                            popupWindow!!.dismiss()
                        }
                    }

                },2000)
            }
        }
    }

    /**
     * Cancelling the jobs stops late replies from touching this screen's views, and dismissing the
     * popup avoids a leaked window.
     */
    override fun onDestroy() {
        super.onDestroy()
        chartJob?.cancel()
        billTimeJob?.cancel()
        popupBillsJob?.cancel()
        popupWindow?.dismiss()
    }


    /**
     * Returning from the details screen reloads the chart whatever the result code was. This path
     * shows no progress dialog and does no connectivity check.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode == 100){
            requestData()
        }
    }

    /**
     * Each row becomes an entry at x = row index with y = its amount. The row's index field
     * becomes the x-axis label. Points with an amount above zero are drawn in the accent colour,
     * and others in grey.
     */
    fun setChart(averageAmount : String, statisticsDataList: MutableList<BillChartBean.StatisticsDataList>) {
        var yValues = ArrayList<Entry>()
        var yColors = ArrayList<Int>()
        var xStrings = ArrayList<String>()
        var xyValues = ArrayList<String>()
        // The maximum is kept as a string starting at "0". Amounts 3, 8.5 and 2 leave "8.5", and
        // if every amount is zero or negative the max line stays at 0 with the label "0".
        var maxValues = "0"

        for ((index,it) in statisticsDataList.withIndex()){
            val yValue = it.statisticsAmount.toFloat()
            yValues.add(Entry(index.toFloat(), yValue))
            xStrings.add(it.index.toString())
            if(it.statisticsAmount.toFloat() > 0){
                yColors.add(Color.parseColor("#02CDD2"))
            }else{
                yColors.add(Color.parseColor("#888888"))
            }
            if(maxValues.toFloat() < it.statisticsAmount.toFloat()){
                maxValues = it.statisticsAmount.toString()
            }
            // Every left-axis label is an empty string, so the formatter below prints nothing on
            // the Y axis.
            xyValues.add("")
        }

        //LineDataSet每一个对象就是一条连接线
        val set1: LineDataSet
        set1 = LineDataSet(yValues, "")
        set1.setDrawCircleHole(false)
        set1.setLineWidth(2.5f)
        set1.setCircleColors(yColors) //每个点的颜色
        set1.setColor(Color.parseColor("#888888"))
        set1.setDrawFilled(true)
        set1.fillDrawable = resources.getDrawable(R.drawable.fade_blue)
        // A transparent highlight hides the selection crosshair, leaving the popup to mark the
        // chosen point.
        set1.highLightColor = Color.TRANSPARENT

        val data: LineData
        data = LineData(set1)
        line_chart.setData(data)
        data.setDrawValues(false)

        val xAxis: XAxis = line_chart.xAxis
        //x轴在底部
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        // A granularity of 0 puts no lower limit on the interval between axis labels.
        xAxis.granularity = 0f
        xAxis.textColor = Color.parseColor("#888888")
        xAxis.textSize = 10f
        xAxis.setDrawGridLines(false)

        //y轴(左边)
        val leftAxis = line_chart.axisLeft
        leftAxis.granularity = 0f
        leftAxis.setDrawGridLines(false)
        leftAxis.valueFormatter = IndexAxisValueFormatter(xyValues)
        leftAxis.axisLineColor = Color.parseColor("#ffffff")

        // 图例
        val legend = line_chart.legend
        legend.isEnabled = false

        // 右侧 Y轴
        val rightAxis = line_chart.axisRight
        rightAxis.isEnabled = false //禁用右侧 Y轴
        line_chart.axisLeft.isEnabled = true

        // 左侧Y轴：平均值虚线
        leftAxis.removeAllLimitLines()
        // The average line is dashed, with 20px drawn and 10px gaps. averageAmount is parsed
        // through BigDecimal from the string the server sent.
        val llXAxis =LimitLine(BigDecimal(averageAmount).toFloat(), "")
        llXAxis.setLineWidth(0.5f)
        llXAxis.enableDashedLine(20f, 10f, 0f)
        llXAxis.lineColor = Color.parseColor("#cccccc")
        llXAxis.labelPosition = LimitLine.LimitLabelPosition.RIGHT_TOP
        leftAxis.addLimitLine(llXAxis)


        // 最大值限制线
        val llXAxis1 =LimitLine(BigDecimal(maxValues).toFloat(), "")
        llXAxis1.setLineWidth(0.5f)
        llXAxis1.lineColor = Color.parseColor("#cccccc")
        llXAxis1.labelPosition = LimitLine.LimitLabelPosition.RIGHT_TOP
        llXAxis1.label = maxValues
        llXAxis1.textSize = 7f
        llXAxis1.textColor = Color.parseColor("#888888")
        leftAxis.addLimitLine(llXAxis1)    //添加限制线



        val description = line_chart.description
        description.isEnabled = false // 文本描述

        // The X axis shows each row's index field as its label, in row order.
        xAxis.valueFormatter = IndexAxisValueFormatter(xStrings)

        line_chart.setScaleEnabled(false) //禁止缩放
        line_chart.setNoDataText("暂无数据")
        line_chart.invalidate() // refresh
        // The line draws in from left to right over 1000 ms on every refresh.
        line_chart.animateX(1000)
    }

}
