/*
 * Drives the home screen: it shows one month's income and expense totals and a list of day
 * headers, each followed by its bill rows. The data comes from the server when
 * ToastUtils2.isLogin() reports a login, and from the "billInfoList" entry in SharedPreUtils
 * otherwise. chooseMonth is the shared cursor. Pulling down moves it to a later month and pulling
 * up to an earlier one, and requestData or refreshLocalData then redraws through setListData,
 * which refills dataList, the same list the adapter holds. FromLoginMsg events switch between the
 * two modes, and on login any stored bills are uploaded before the month reloads. initData uses
 * the adapter that initView builds, so initView must run first.
 */
package com.cytaria.all.accounting.ui.home

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import androidx.recyclerview.widget.LinearLayoutManager
import app.accounting.adapter.HomeBillSectionAdapter
import app.user.UserManager
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.cytaria.all.accounting.R
import com.cytaria.all.accounting.api.EasyRetrofitClient
import com.cytaria.all.accounting.bean.AllLocalBillCommitBean
import com.cytaria.all.accounting.bean.FromLoginMsg
import com.cytaria.all.accounting.bean.HomeBillBean
import com.cytaria.all.accounting.bean.LocalBillInfo
import com.cytaria.all.accounting.bean.UserBean
import com.cytaria.all.accounting.bean.UserBeanMsg
import com.cytaria.all.accounting.ui.base.BaseEasyFragment
import com.cytaria.all.accounting.ui.guide.GuideViewHelper
import com.cytaria.all.accounting.ui.home.bill.AppendBillEasyActivity
import com.cytaria.all.accounting.ui.home.bill.BillChartEasyActivity
import com.cytaria.all.accounting.ui.home.bill.BillDetailsEasyActivity
import com.cytaria.all.accounting.ui.home.bill.BillEasyActivity
import com.cytaria.all.accounting.ui.home.out.OutToEasyActivity
import com.cytaria.all.accounting.ui.home.setting.SettingAllEasyActivity
import com.cytaria.all.accounting.ui.home.user.UserInfoEasyActivity
import com.cytaria.all.accounting.util.CornerTransform
import com.cytaria.all.accounting.util.MmkvUtil
import com.cytaria.all.accounting.util.RxUtils
import com.cytaria.all.accounting.util.SPUtils
import com.cytaria.all.accounting.util.SharedPreUtils
import com.cytaria.all.accounting.util.isInternetAvailable
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.umeng.analytics.MobclickAgent
import com.yanzhenjie.recyclerview.SwipeMenuItem
import common.util.ToastUtils2
import kotlinx.android.synthetic.main.activity_home.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.LinkedHashMap

class HomeEasyFragment : BaseEasyFragment() {

    /**
     * Built in initView over dataList. initData, onEvent and setListData force-unwrap it, so they
     * all need initView to have run.
     */
    var homeMonthBillAdapter: HomeBillSectionAdapter? = null

    /**
     * Handles of the coroutines launched below, kept so onDestroyView can cancel them. Each new
     * launch overwrites its field.
     */
    var monthBillJob: Job? = null
    var deleteBillJob: Job? = null
    var deleteDayBillJob: Job? = null
    var saveLocalBillJob: Job? = null
    var tokenJob: Job? = null


    /**
     * Set by the pull-down and pull-up listeners and cleared by every other caller of requestData
     * or refreshLocalData. setListData reads them to pick a slide-in animation; when both are
     * false the list changes without one.
     */
    var isRefresh: Boolean = false
    var isLoadMore: Boolean = false


    /**
     * The month on screen, as "yyyy-MM". It is the argument of getMonthBill, the key matched
     * against LocalBillInfo.date, and the value passed to the bill, budget and detail screens. It
     * starts empty and initView sets it to the current month.
     */
    var chooseMonth: String = ""

    /**
     * The flat row list the adapter draws: a day header followed by its bill rows. Swipe deletes
     * and item clicks index it by adapter position, so it must stay the instance the adapter
     * holds.
     */
    var dataList: MutableList<HomeSection> =
        mutableListOf<HomeSection>()

    //请求权限
    val storagePermissions: Array<String> = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    /**
     * Neighbouring months used by the pull gestures while logged in. initView seeds them from the
     * calendar, and setListData overwrites them with the server's lastMonth and nextMonth. An
     * empty value means there is no month in that direction, so the gesture just ends.
     */
    var lastMonth: String = ""
    var nextMonth: String = ""


    /**
     * 删除账单
     */
    private fun deleteBill(billId: Long) {
        // Deletes one bill row on the server and, on code 200, reloads chooseMonth with no
        // animation; requestData then closes the progress dialog. Offline, nothing is sent.
        if (isInternetAvailable()) {
            deleteBillJob = CoroutineScope(Dispatchers.Main).launch {
                try {
                    var body = EasyRetrofitClient(1).service
                        .deleteBill(billId)

                    // Any other code is first checked for an expired login; only if it is not one
                    // is the server message shown.
                    if (body.code == 200) {
                        ToastUtils2.showToast("删除成功")
                        isLoadMore = false
                        isRefresh = false
                        requestData()
                    } else if (ToastUtils2.isLoginInvalid(body.code, body.message)) {
                        // Expired login: the phone, the token, the cached user and all
                        // SharedPreUtils data are cleared. FromLoginMsg(-1) then resets this
                        // screen, since the fragment is itself subscribed. getUserBean asks for a
                        // new token, and because the token was already cleared that request
                        // carries none.
                        dismissProgressDialog()
                        MmkvUtil.set("phone", "")
                        SPUtils.getInstance().put("token", "")
                        UserManager.getInstance().userBean = null
                        EventBus.getDefault().post(FromLoginMsg(-1))
                        SharedPreUtils.getInstance().clearAllData()
                        ToastUtils2.showToast("登录失效，请重新登录")
                        getUserBean()
                    } else {
                        dismissProgressDialog()
                        ToastUtils2.showToast(body.message)
                    }
                } catch (e: Exception) {
                    dismissProgressDialog()
                    // The exception's toString text is shown as the message.
                    ToastUtils2.showToast("" + e)
                }
            }
        } else {
            dismissProgressDialog()
            ToastUtils2.showToast("网络连接失败")
        }
    }

    /**
     * 删除天账单
     */
    private fun deleteDayBill(billId: Long) {
        // Same flow as deleteBill, but removes a whole day header with every bill under it. The
        // outcomes and the expired-login reset are identical.
        if (isInternetAvailable()) {
            deleteDayBillJob = CoroutineScope(Dispatchers.Main).launch {
                try {
                    var body = EasyRetrofitClient(1).service
                        .deleteDayBill(billId)

                    if (body.code == 200) {
                        ToastUtils2.showToast("删除成功")
                        isLoadMore = false
                        isRefresh = false
                        requestData()
                    } else if (ToastUtils2.isLoginInvalid(body.code, body.message)) {
                        dismissProgressDialog()
                        MmkvUtil.set("phone", "")
                        SPUtils.getInstance().put("token", "")
                        UserManager.getInstance().userBean = null
                        EventBus.getDefault().post(FromLoginMsg(-1))
                        SharedPreUtils.getInstance().clearAllData()
                        ToastUtils2.showToast("登录失效，请重新登录")
                        getUserBean()
                    } else {
                        dismissProgressDialog()
                        ToastUtils2.showToast(body.message)
                    }
                } catch (e: Exception) {
                    dismissProgressDialog()
                    ToastUtils2.showToast("" + e)
                }
            }
        } else {
            dismissProgressDialog()
            ToastUtils2.showToast("网络连接失败")
        }

    }

    /**
     * 上传本地账单
     */
    private fun saveLocalBill(bean: AllLocalBillCommitBean) {
        // Uploads all bills kept while logged out. The dialog is closed before the code is
        // checked, so every branch leaves it closed.
        saveLocalBillJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                var body = EasyRetrofitClient(1).service
                    .postAllLocalBill(bean)
                dismissProgressDialog()
                // On success the stored list is emptied, so the same bills are not uploaded again
                // at the next login, and the month is then reloaded from the server.
                if (body.code == 200) {
                    ToastUtils2.showToast("本地数据上传成功")
                    SharedPreUtils.getInstance()
                        .setDataList("billInfoList", mutableListOf<LocalBillInfo>())
                    isLoadMore = false
                    isRefresh = false
                    requestData()
                } else if (ToastUtils2.isLoginInvalid(body.code, body.message)) {
                    MmkvUtil.set("phone", "")
                    SPUtils.getInstance().put("token", "")
                    UserManager.getInstance().userBean = null
                    EventBus.getDefault().post(FromLoginMsg(-1))
                    // The bills that were not uploaded outlive the wipe, so the next login uploads
                    // them again.
                    val billInfoList = SharedPreUtils.getInstance().getDataList<LocalBillInfo>("billInfoList")
                    SharedPreUtils.getInstance().clearAllData()
                    SharedPreUtils.getInstance().setDataList("billInfoList", billInfoList)
                    ToastUtils2.showToast("登录失效，请重新登录")
                    getUserBean()
                } else {
                    ToastUtils2.showToast(body.message)
                }
            } catch (e: Exception) {
                dismissProgressDialog()
                ToastUtils2.showToast("" + e)
            }
        }
    }


    override fun setLayoutResId(): Int {
        return R.layout.activity_home
    }

    override fun initView() {
        // Registered here and unregistered in onDestroyView, so FromLoginMsg events reach the
        // fragment only while its views exist.
        EventBus.getDefault().register(this)
        // The flag is written before the guide shows, so the guide over search, chart and add-bill
        // appears only on the first run, even if the user leaves it unfinished.
        var isFirst = SPUtils.getInstance().getBoolean("isFirst", false)
        if (!isFirst) {
            SPUtils.getInstance().put("isFirst", true)
            GuideViewHelper(activity).addView(R.id.iv_search, 0)
                .addView(R.id.tv_chart, 1)
                .addView(R.id.iv_append_bill, 2)
                .listener()
                .dismiss(GuideDismissListener)
                .show()
        }
        // chooseMonth starts at the current month in "yyyy-MM" form and is split on '-' into the
        // year and month labels.
        var now = Calendar.getInstance()
        var format = SimpleDateFormat("yyyy-MM")
        chooseMonth = format.format(now.time)

        var split = chooseMonth.split("-")

        tv_year.text = split.get(0)
        tv_month.text = split.get(1)

        // These calendar neighbours are only a starting point; the first server response replaces
        // them.
        var now1 = Calendar.getInstance()
        now1.add(Calendar.MONTH, -1)
        lastMonth = format.format(now1.time)
        var now2 = Calendar.getInstance()
        now2.add(Calendar.MONTH, 1)
        nextMonth = format.format(now2.time)
        Log.d("hahah", "" + lastMonth + "...." + nextMonth)

        var layoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        rv_month_bill.layoutManager = layoutManager

        // Every row gets the same red delete item on the right, 67dp wide and full height.
        rv_month_bill.setSwipeMenuCreator { leftMenu, rightMenu, viewType ->
            MobclickAgent.onEvent(activity, "deleteBill")
            val deleteItem = SwipeMenuItem(activity)
            deleteItem.setBackground(ColorDrawable(resources.getColor(R.color.color_FF3B3B)))// 背景
            deleteItem.setText("删除") //标题
            deleteItem.setTextColor(resources.getColor(R.color.white)) //字体颜色
            // dp2px uses the system density: 67dp at density 3.0 gives 201 + 0.5 = 201.5,
            // truncated to 201 px.
            deleteItem.setWidth(dp2px(67f)) //宽
            deleteItem.setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
            rightMenu.addMenuItem(deleteItem) // 在右侧添加一个菜单。
        }
        //监听右滑菜单按钮点击事件
        rv_month_bill.setOnItemMenuClickListener { bridge, adapterPosition ->
            bridge.closeMenu()
            // Which delete runs depends on the row kind: a day header carries dailyBillDetail, a
            // bill row carries userAccountBook.
            MobclickAgent.onEvent(activity, "deleteBill")

            // adapterPosition indexes dataList directly, which works because the adapter draws
            // that same list.
            var dataBean = dataList.get(adapterPosition)
            if (dataBean.dailyBillDetail != null) {
                //天账单
                val dailyBillDetail = dataBean.dailyBillDetail!!
                var dailyBillId = dailyBillDetail.id
                if (ToastUtils2.isLogin()) {
                    deleteDayBill(dailyBillId)
                } else {
                    // Logged out, the stored months are edited in place. The month equal to
                    // chooseMonth is found, the day with this id is dropped, and its income and
                    // expenditure come off the month totals. For example, month totals
                    // 300.00/150.00 and a day of 50.00/20.00 leave 250.00/130.00.
                    var billInfoList =
                        SharedPreUtils.getInstance()
                            .getDataList<LocalBillInfo>("billInfoList")
                    if (billInfoList != null) {
                        var isFinishAll = false
                        billInfoList.forEach {

                            // forEach cannot break, so isFinishAll stops the search after the
                            // first match.
                            if (chooseMonth == it.date && !isFinishAll) {
                                var homeBillBean = it.homeBillBean!!
                                var dailyBillDetailList = homeBillBean.dailyBillDetailList
                                var totalIncomeAmount = homeBillBean.totalIncomeAmount
                                var totalExpenditureAmount = homeBillBean.totalExpenditureAmount

                                for (detail in dailyBillDetailList!!) {
                                    if (detail.id == dailyBillId && !isFinishAll) {
                                        var incomeAmount = detail.incomeAmount
                                        var expenditureAmount = detail.expenditureAmount
                                        //修改总金额
                                        homeBillBean.totalIncomeAmount =
                                            BigDecimal(totalIncomeAmount).subtract(BigDecimal(incomeAmount))
                                                .toString()
                                        homeBillBean.totalExpenditureAmount =
                                            BigDecimal(totalExpenditureAmount).subtract(BigDecimal(expenditureAmount))
                                                .toString()
                                        //删除数据
                                        dailyBillDetailList.remove(detail)
                                        isFinishAll = true
                                        break
                                    }
                                }
                            }
                        }
                        //本地存储结算
                        SharedPreUtils.getInstance()
                            .setDataList("billInfoList", billInfoList)
                        // The whole list is written back and the month is redrawn from storage
                        // with no animation.
                        isLoadMore = false
                        isRefresh = false
                        refreshLocalData()

                    }
                }
            } else {
                //子账单
                val userAccountBook = dataBean.userAccountBook!!
                // The bill's id, its day id and its amount as a string are read before branching,
                // since the logged-out path must find the bill through its day.
                var billId = userAccountBook.id
                var dailyBillId = userAccountBook.dailyBillId
                var billAmount = userAccountBook.billAmount.toString()
                var billTypeName = userAccountBook.billTypeName
                if (ToastUtils2.isLogin()) {
                    deleteBill(billId)
                } else {
                    // Logged out, the code finds the month matching chooseMonth, then the day with
                    // dailyBillId, then the bill with billId. The amount then comes off both the
                    // day figures and the month totals.
                    var billInfoList =
                        SharedPreUtils.getInstance()
                            .getDataList<LocalBillInfo>("billInfoList")
                    if (billInfoList != null) {
                        var isFinishAll = false
                        billInfoList.forEach {

                            if (chooseMonth == it.date && !isFinishAll) {
                                var homeBillBean = it.homeBillBean!!
                                var dailyBillDetailList = homeBillBean.dailyBillDetailList!!
                                for (detail in dailyBillDetailList) {
                                    if (detail.id == dailyBillId && !isFinishAll) {
                                        var userAccountBooks = detail.userAccountBooks!!
                                        for (book in userAccountBooks) {
                                            if (book.id == billId && !isFinishAll) {
                                                // The type name 收入 marks income; any other type is
                                                // treated as expenditure. A 收入 bill of 12.50 on a
                                                // day with income 40.00 leaves the day at 27.50 and
                                                // lowers the month income by the same 12.50.
                                                if (billTypeName == "收入") {
                                                    //修改总金额
                                                    detail.incomeAmount = BigDecimal(detail.incomeAmount)
                                                        .subtract(
                                                            BigDecimal(
                                                                billAmount
                                                            )
                                                        ).toString()
                                                    homeBillBean.totalIncomeAmount =
                                                        BigDecimal(homeBillBean.totalIncomeAmount)
                                                            .subtract(
                                                                BigDecimal(
                                                                    billAmount
                                                                )
                                                            ).toString()
                                                } else {
                                                    //修改总金额
                                                    detail.expenditureAmount = BigDecimal(detail.expenditureAmount)
                                                        .subtract(
                                                            BigDecimal(
                                                                billAmount
                                                            )
                                                        ).toString()
                                                    homeBillBean.totalExpenditureAmount =
                                                        BigDecimal(homeBillBean.totalExpenditureAmount)
                                                            .subtract(
                                                                BigDecimal(
                                                                    billAmount
                                                                )
                                                            ).toString()
                                                }
                                                // The removal is followed by a break, for the same
                                                // reason as in the day deletion above.
                                                userAccountBooks.remove(book)
                                                isFinishAll = true
                                                break
                                            }
                                        }
                                        // When that was the day's last bill, the day header is
                                        // removed too, so no empty day stays stored.
                                        if (userAccountBooks.size == 0) {
                                            dailyBillDetailList.remove(detail)
                                            break
                                        }
                                    }
                                }
                            }
                        }
                        //本地存储结算
                        SharedPreUtils.getInstance()
                            .setDataList("billInfoList", billInfoList)
                        isLoadMore = false
                        isRefresh = false
                        refreshLocalData()

                    }
                }
            }
        }

        //构建适配器
        homeMonthBillAdapter = HomeBillSectionAdapter(dataList)
        rv_month_bill.adapter = homeMonthBillAdapter
        // Shown by the adapter when dataList is empty.
        val headView = LayoutInflater.from(activity).inflate(R.layout.layout_month_null, null)
        homeMonthBillAdapter!!.setEmptyView(headView)

        // Hides the header's last-refresh time.
        class_header.setEnableLastTime(false)

        // These are class-wide fields of ClassicsFooter, so the texts apply to every such footer,
        // not only this one. They tell the user that pulling up shows the previous month.
        ClassicsFooter.REFRESH_FOOTER_PULLING = "上拉查看上月数据"
        ClassicsFooter.REFRESH_FOOTER_RELEASE = "上拉查看上月数据"
        ClassicsFooter.REFRESH_FOOTER_REFRESHING = "...正在加载..."
        ClassicsFooter.REFRESH_FOOTER_LOADING = "...正在加载..."
        // Header and footer are 100 tall, trigger at exactly that height (rate 1) and can be
        // dragged to 1.5 times it. setListData zeroes these heights during its animation and then
        // restores them.
        refresh.setHeaderHeight(100f)
        refresh.setFooterHeight(100f)
        refresh.setHeaderMaxDragRate(1.5f)
        refresh.setFooterMaxDragRate(1.5f)
        refresh.setHeaderTriggerRate(1f)
        refresh.setFooterTriggerRate(1f)
        // Logged in, the stored phone is shown first and replaced by the nickname when the cached
        // user has one; the current month then loads under a progress dialog. Logged out,
        // getUserBean asks for a token, and on success refreshUI picks the data source.
        if (ToastUtils2.isLogin()) {
            ll_no_login_hint.visibility = View.GONE
            val phone = MmkvUtil.getString("phone");
            tv_name.text = phone
            if (UserManager.getInstance().userBean != null) {
                val userBean: UserBean = UserManager.getInstance().userBean!!
                // 修改昵称或头像
                if (userBean.nickname != null) {
                    tv_name.text = userBean.nickname
                }
                if (!TextUtils.isEmpty(userBean.headPicture)) {
                    // dip2px(90) at density 2.0 gives 90 × 2 + 0.5 = 180.5 as the corner value,
                    // left unrounded.
                    var mTransformation = CornerTransform(context, dip2px(90))
                    mTransformation.setExceptCorner(false, false, false, false)
                    Glide.with(this).load(userBean.headPicture!!)
                        .transform(mTransformation).into(iv_head)
                }
            }
            if (isInternetAvailable()) {
                showProgressDialog(R.string.loading)
                isLoadMore = false
                isRefresh = false
                requestData()
            } else {
                // Offline, the screen keeps what it shows and no load is attempted.
                ToastUtils2.showToast("网络连接失败")
            }
        } else {
            getUserBean()
        }
    }

    override fun initData() {

        // Pulling down moves to the later month.
        refresh.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                isRefresh = true
                isLoadMore = false
                if (ToastUtils2.isLogin()) {
                    // An empty nextMonth means the server reported no later month, so the gesture
                    // ends without a request.
                    if (nextMonth.isEmpty()) {
                        refresh.finishRefresh()
                        refresh.finishLoadMore()
                    } else {
                        chooseMonth = nextMonth
                        var split = chooseMonth.split("-")

                        tv_year.text = split.get(0)
                        tv_month.text = split.get(1)

                        requestData()
                    }

                } else {
                    // Logged out, the new month is the first stored month, in list order, that
                    // compareDate puts after chooseMonth. The stored order, not closeness, decides
                    // which later month is chosen.
                    var billInfoList =
                        SharedPreUtils.getInstance()
                            .getDataList<LocalBillInfo>("billInfoList")
                    var isFinishAll = false
                    var localMonth = ""
                    if (billInfoList != null) {
                        billInfoList.forEach {
                            if (!isFinishAll && chooseMonth.equals(it.date).not()) {
                                var compareDate = compareDate(chooseMonth, it.date)
                                if (compareDate) {
                                    isFinishAll = true
                                    localMonth = it.date
                                }
                            }
                        }
                        // An empty localMonth means no later month is stored, so the gesture just
                        // ends.
                        if (localMonth.isNotEmpty()) {
                            chooseMonth = localMonth
                            val split = chooseMonth.split("-")

                            tv_year.text = split.get(0)
                            tv_month.text = split.get(1)
                            refreshLocalData()
                        } else {
                            refresh.finishRefresh()
                            refresh.finishLoadMore()
                        }
                    } else {
                        // With nothing stored, the screen shows zero totals and the empty view.
                        tv_income.text = "0"
                        tv_expend.text = "0"
                        rv_month_bill.visibility = View.GONE
                        ll_month_no_bill.visibility = View.VISIBLE
                        refresh.finishRefresh()
                        refresh.finishLoadMore()
                    }
                }
            }
        })


        // Load-more fires only on a pull, never on reaching the end of the list.
        refresh.setEnableAutoLoadMore(false)
        // Pulling up moves to the earlier month.
        refresh.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                isRefresh = false
                isLoadMore = true

                if (ToastUtils2.isLogin()) {
                    if (lastMonth.isEmpty()) {
                        refresh.finishRefresh()
                        refresh.finishLoadMore()
                    } else {
                        chooseMonth = lastMonth
                        var split = chooseMonth.split("-")

                        tv_year.text = split.get(0)
                        tv_month.text = split.get(1)

                        requestData()
                    }

                } else {
                    // Logged out, localMonth starts at chooseMonth and is overwritten by every
                    // stored month earlier than it, so the last such month in list order wins.
                    // When none is earlier, localMonth is still chooseMonth and that month is
                    // simply reloaded. The else branch below is reached only if chooseMonth is
                    // empty.
                    var billInfoList =
                        SharedPreUtils.getInstance()
                            .getDataList<LocalBillInfo>("billInfoList")
                    var localMonth = chooseMonth
                    if (billInfoList != null) {
                        billInfoList.forEach {
                            if (chooseMonth.equals(it.date).not()) {
                                var compareDate = compareDate(it.date, chooseMonth)
                                if (compareDate) {
                                    localMonth = it.date
                                }
                            }
                        }
                        if (localMonth.isNotEmpty()) {
                            chooseMonth = localMonth
                            var split = chooseMonth.split("-")

                            tv_year.text = split.get(0)
                            tv_month.text = split.get(1)
                            refreshLocalData()
                        } else {
                            refresh.finishRefresh()
                            refresh.finishLoadMore()
                        }
                    } else {
                        tv_income.text = "0"
                        tv_expend.text = "0"
                        rv_month_bill.visibility = View.GONE
                        ll_month_no_bill.visibility = View.VISIBLE
                        refresh.finishRefresh()
                        refresh.finishLoadMore()
                    }
                }
            }
        })
        // Only the cardItem view of a bill row opens the detail screen; day headers have no
        // userAccountBook and are ignored. The bill's fields travel as extras, with the amount as
        // a string.
        homeMonthBillAdapter!!.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                when (view.id) {
                    R.id.cardItem -> {
                        val homeSection = dataList[position]
                        if(homeSection.userAccountBook!=null){
                            val userAccountBook = homeSection.userAccountBook!!
                            var intent = Intent(context, BillDetailsEasyActivity::class.java)
                            intent.putExtra("billId", userAccountBook.id)
                            intent.putExtra("dailyBillId", userAccountBook.dailyBillId)
                            intent.putExtra("billTypeName", userAccountBook.billTypeName)
                            intent.putExtra("billName", userAccountBook.billName)
                            intent.putExtra("billAmount", userAccountBook.billAmount.toString())
                            intent.putExtra("billDate", userAccountBook.billDate)
                            intent.putExtra("remarks", userAccountBook.remarks)
                            intent.putExtra("chooseMonth", chooseMonth)
                            // Request code 100 makes onActivityResult reload the month when the
                            // detail screen closes.
                            startActivityForResult(intent, 100)
                        }

                    }
                }
            }

        })

        //添加账单
        RxUtils.doubleClick(iv_append_bill, object : RxUtils.OnEvent {
            override fun onEventClick() {
                // Also code 100, so a newly added bill shows on return.
                startActivityForResult(Intent(activity, AppendBillEasyActivity::class.java), 100)
            }
        })
        //未登录
        RxUtils.doubleClick(ll_no_login_hint, object : RxUtils.OnEvent {
            override fun onEventClick() {
                // The hint is hidden when checkLogin returns true and shown again otherwise.
                if (ToastUtils2.checkLogin(requireActivity(), 1, null)) {
                    ll_no_login_hint.visibility = View.GONE
                } else {
                    ll_no_login_hint.visibility = View.VISIBLE
                }
            }
        })
        //点击个人信息
        RxUtils.doubleClick(ll_info, object : RxUtils.OnEvent {
            override fun onEventClick() {
                if (ToastUtils2.checkLogin(requireActivity(), 1, null)) {
                    val intent = Intent(activity, UserInfoEasyActivity::class.java)
                    // Code 1000 brings back the edited name, which onActivityResult handles.
                    startActivityForResult(intent, 1000)
                }
            }
        })
        //搜索
        RxUtils.doubleClick(iv_search, object : RxUtils.OnEvent {
            override fun onEventClick() {
                if (ToastUtils2.checkLogin(requireActivity(), 1, null)) {
                    MobclickAgent.onEvent(activity, "search")
                    val intent = Intent(activity, SearchEasyActivity::class.java)
                    startActivityForResult(intent, 100)
                }
            }
        })

        // The bill and budget screens receive chooseMonth but are started without a result code,
        // so closing them does not reload this screen.
        RxUtils.doubleClick(tv_bill, object : RxUtils.OnEvent {
            override fun onEventClick() {
                if (ToastUtils2.checkLogin(requireActivity(), 1, null)) {
                    MobclickAgent.onEvent(activity, "bill")
                    val intent = Intent(activity, BillEasyActivity::class.java)
                    intent.putExtra("chooseMonth", chooseMonth)
                    startActivity(intent)
                }
            }
        })
        RxUtils.doubleClick(tv_chart, object : RxUtils.OnEvent {
            override fun onEventClick() {
                if (ToastUtils2.checkLogin(requireActivity(), 1, null)) {
                    val intent = Intent(activity, BillChartEasyActivity::class.java)
                    startActivityForResult(intent, 100)
                }
            }
        })
        RxUtils.doubleClick(tv_budget, object : RxUtils.OnEvent {
            override fun onEventClick() {
                if (ToastUtils2.checkLogin(requireActivity(), 1, null)) {
                    val intent = Intent(activity, BudgetEasyActivity::class.java)
                    intent.putExtra("month", chooseMonth)
                    startActivity(intent)
                }
            }
        })

        RxUtils.doubleClick(tv_export, ExportClickListener(this))
        RxUtils.doubleClick(tv_message, object : RxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(activity, "clock")
                val setIntent = Intent(activity, ClockEasyActivity::class.java)
                startActivity(setIntent)
            }
        })

        RxUtils.doubleClick(ll_month_choose, MonthChooseClickListener(this))
        RxUtils.doubleClick(iv_setting, object : RxUtils.OnEvent {
            override fun onEventClick() {
                val setIntent = Intent(activity, SettingAllEasyActivity::class.java)
                startActivity(setIntent)
            }

        })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 100 is used for screens that can change bills, so the month is reloaded from the server
        // or from local storage. 1000 comes back from user info, and the returned name is shown
        // right away unless the user logged out there.
        if (requestCode == 100) {
            if (ToastUtils2.isLogin()) {
                isLoadMore = false
                isRefresh = false
                requestData()
            } else {
                isLoadMore = false
                isRefresh = false
                refreshLocalData()
            }
        } else if (requestCode == 1000) {

            // Both a result intent and a login are required. The name is shown first; getUserBean
            // then refreshes the token and cached user and, through refreshUI, reloads the month.
            if (data != null && ToastUtils2.isLogin()) {
                val name = data.getStringExtra("name")
                tv_name.text = name
                if (isInternetAvailable()) {
                    getUserBean()
                } else {
                    ToastUtils2.showToast("网络连接失败")
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The coroutines run on scopes not tied to this fragment. Cancelling them here keeps later
        // responses from touching views that are gone.
        EventBus.getDefault().unregister(this)
        monthBillJob?.cancel()
        deleteBillJob?.cancel()
        deleteDayBillJob?.cancel()
        saveLocalBillJob?.cancel()
        tokenJob?.cancel()
    }


    /**
     * Delivered on the main thread. Tag 1 follows a login: the header shows the user, then any
     * bills stored while logged out are uploaded, or else the month is requested. Tag -1 follows a
     * logout or expired login, including those posted by this fragment's own requests, and resets
     * the screen to the logged-out state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(bean: FromLoginMsg) {
        when (bean.tag) {
            1 -> {
                ll_no_login_hint.visibility = View.GONE
                if (UserManager.getInstance().userBean != null) {
                    val userBean: UserBean = UserManager.getInstance().userBean!!
                    // The phone number shows unless a nickname replaces it.
                    tv_name.text = userBean.phoneNumber
                    // 修改昵称或头像
                    if (userBean.nickname != null) {
                        tv_name.text = userBean.nickname
                    }
                    if (!TextUtils.isEmpty(userBean.headPicture)) {
                        var mTransformation = CornerTransform(context, dip2px(90))
                        mTransformation.setExceptCorner(false, false, false, false)
                        Glide.with(this).load(userBean.headPicture!!)
                            .transform(mTransformation).into(iv_head)
                    }
                }
                var billInfoList =
                    SharedPreUtils.getInstance()
                        .getDataList<LocalBillInfo>("billInfoList")
                if (!billInfoList.isNullOrEmpty()) {
                    if (billInfoList.size > 0) {
                        // Every bill of every stored month and day is flattened into one upload
                        // body. Only amount, date, name, type and remarks are sent, not the local
                        // ids.
                        var bean = AllLocalBillCommitBean()
                        bean.setUserAccountBooks(mutableListOf<AllLocalBillCommitBean.UserAccount>())
                        billInfoList.forEach {
                            val homeBillBean = it.homeBillBean!!
                            val dailyBillDetailList = homeBillBean.dailyBillDetailList!!

                            dailyBillDetailList.forEach {
                                val userAccountBooks = it.userAccountBooks!!
                                userAccountBooks.forEach {
                                    var userItem = AllLocalBillCommitBean.UserAccount()
                                    userItem.setBillAmount(BigDecimal(it.billAmount))
                                    userItem.setBillDate(it.billDate)
                                    userItem.setBillName(it.billName)
                                    userItem.setBillType(it.billType)
                                    userItem.setRemarks(it.remarks)
                                    bean.getUserAccountBooks()!!.add(userItem)
                                }
                            }
                        }
                        // Offline, the bills stay stored and nothing is reloaded.
                        if (isInternetAvailable()) {
                            showProgressDialog(R.string.loading)
                            saveLocalBill(bean)
                        } else {
                            ToastUtils2.showToast("网络连接失败")
                        }
                    } else {
                        isLoadMore = false
                        isRefresh = false
                        requestData()
                    }
                } else {
                    isLoadMore = false
                    isRefresh = false
                    requestData()
                }
            }
            -1 -> {
                Glide.with(this).load(R.mipmap.ic_launcher).into(iv_head)
                tv_name.text = "未登录"

                tv_income.text = "0"
                tv_expend.text = "0"

                ll_no_login_hint.visibility = View.VISIBLE
                // A fresh list replaces dataList and is handed to setNewInstance. The field and
                // the adapter then share one list again, which the clearing in setListData and the
                // position lookups rely on.
                dataList = mutableListOf()
                homeMonthBillAdapter!!.setNewInstance(dataList)
                homeMonthBillAdapter!!.notifyDataSetChanged()
                rv_month_bill.visibility = View.GONE
                ll_month_no_bill.visibility = View.VISIBLE
            }
        }

    }


    fun requestData() {
        if (isInternetAvailable()) {
            // Loads chooseMonth from the server. The dialog and both refresh indicators are closed
            // on every path, including offline and exceptions. On code 200 the data goes to
            // setListData, which uses isRefresh and isLoadMore as the caller left them.
            monthBillJob = CoroutineScope(Dispatchers.Main).launch {
                //加载账本月列表数据
                try {
                    var body = EasyRetrofitClient(1).service
                        .getMonthBill(chooseMonth)
                    dismissProgressDialog()
                    refresh.finishRefresh()
                    refresh.finishLoadMore()
                    if (body.code == 200) {
                        // A 200 response is taken to carry a HomeBillBean; any other type makes
                        // the cast throw into the catch.
                        val obj = body.data as HomeBillBean
                        setListData(obj)
                    } else if (ToastUtils2.isLoginInvalid(body.code, body.message)) {
                        ToastUtils2.showToast("登录失效，请重新登录")
                        MmkvUtil.set("phone", "")
                        SPUtils.getInstance().put("token", "")
                        UserManager.getInstance().userBean = null
                        EventBus.getDefault().post(FromLoginMsg(-1))
                        SharedPreUtils.getInstance().clearAllData()
                        getUserBean()
                    } else {
                        ToastUtils2.showToast(body.message)
                    }
                } catch (e: Exception) {
                    dismissProgressDialog()
                    refresh.finishRefresh()
                    refresh.finishLoadMore()
                    ToastUtils2.showToast("" + e)
                }
            }
        } else {
            ToastUtils2.showToast("网络连接失败")
            dismissProgressDialog()
            refresh.finishRefresh()
            refresh.finishLoadMore()
        }
    }


    //请求token
    fun getUserBean() {
        // The stored token is sent when there is one. With none the map stays empty and the
        // request goes without it.
        var paramsMap = LinkedHashMap<String, String>()
        var readToken = SPUtils.getInstance().getString("token", "");
        if (readToken.isNotEmpty()) {
            paramsMap["token"] = "" + readToken
        }
        tokenJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                var body = EasyRetrofitClient(1).service
                    .getToken(paramsMap)
                // On success the returned token and user are stored, then refreshUI redraws and
                // loads data for whichever mode applies.
                if (body.code == 200 && body.data != null) {
                    SPUtils.getInstance()
                        .put("token", (body.data as UserBean).token)
                    UserManager.getInstance().userBean = body.data as UserBean
                    refreshUI()
                } else if (body.code == 501) {
                    // 请先登录
                    if (!body.message.isNullOrEmpty()&&body.message=="请先登录") {
                        SPUtils.getInstance().put("token", "")
                        UserManager.getInstance().userBean = null
                        EventBus.getDefault().post(FromLoginMsg(-1))
                        SharedPreUtils.getInstance().clearAllData()
                        MmkvUtil.set("phone", "")
                        ToastUtils2.showToast("登录失效，请重新登录")
                        EventBus.getDefault().post(
                            UserBeanMsg(
                                2,
                                0,
                                2,
                                null
                            )
                        );
                    }
                }
            } catch (e: Exception) {
                dismissProgressDialog()
                ToastUtils2.showToast("" + e)
            }
        }
    }

    fun refreshUI() {
        // Same header setup and load as the logged-in part of initView. When logged out, it draws
        // chooseMonth from storage instead.
        if (ToastUtils2.isLogin()) {
            ll_no_login_hint.visibility = View.GONE
            val phone = MmkvUtil.getString("phone");
            tv_name.text = phone
            if (UserManager.getInstance().userBean != null) {
                val userBean: UserBean = UserManager.getInstance().userBean!!
                // 修改昵称或头像
                if (userBean.nickname != null) {
                    tv_name.text = userBean.nickname
                }
                if (!TextUtils.isEmpty(userBean.headPicture)) {
                    var mTransformation = CornerTransform(context, dip2px(90))
                    mTransformation.setExceptCorner(false, false, false, false)
                    Glide.with(this).load(userBean.headPicture!!)
                        .transform(mTransformation).into(iv_head)
                }
            }
            if (isInternetAvailable()) {
                showProgressDialog(R.string.loading)
                isLoadMore = false
                isRefresh = false
                requestData()
            } else {
                ToastUtils2.showToast("网络连接失败")
            }
        } else {
            isLoadMore = false
            isRefresh = false
            refreshLocalData()
        }

    }


    fun setListData(obj: HomeBillBean) {
        // Refills dataList from a month bean and redraws. Totals of 0.0 or 0.00 print as 0. Font
        // size follows the raw string length: more than 10 characters gives 16, 9 or 10 gives 19,
        // otherwise 25. For example, 12345678.90 has 11 characters, so it gets 16.
        dataList.clear()
        rv_month_bill.removeAllViews()
        var totalIncomeAmount = obj.totalIncomeAmount.toString()
        totalIncomeAmount = if (totalIncomeAmount.equals("0.0") or totalIncomeAmount.equals("0.00")) {
            "0"
        } else {
            totalIncomeAmount
        }
        tv_income.text = totalIncomeAmount
        if (obj.totalIncomeAmount.toString().length > 10) {
            tv_income.textSize = 16f
        } else if (obj.totalIncomeAmount.toString().length > 8) {
            tv_income.textSize = 19f
        } else {
            tv_income.textSize = 25f
        }

        var totalExpenditureAmount = obj.totalExpenditureAmount.toString()
        totalExpenditureAmount =
            if (totalExpenditureAmount.equals("0.0") or totalExpenditureAmount.equals("0.00")) {
                "0"
            } else {
                totalExpenditureAmount
            }
        tv_expend.text = totalExpenditureAmount
        if (obj.totalExpenditureAmount.toString().length > 10) {
            tv_expend.textSize = 16f
        } else if (obj.totalExpenditureAmount.toString().length > 8) {
            tv_expend.textSize = 19f
        } else {
            tv_expend.textSize = 25f
        }

        // Null or empty neighbours become empty strings, which the pull listeners read as no month
        // in that direction.
        lastMonth = if (obj.lastMonth.isNullOrEmpty()) {
            ""
        } else {
            obj.lastMonth!!
        }

        nextMonth = if (obj.nextMonth.isNullOrEmpty()) {
            ""
        } else {
            obj.nextMonth!!
        }


        // Each day becomes a header HomeSection(true, day) followed by one HomeSection per bill.
        // Two days with three and one bills give six rows.
        if (obj.dailyBillDetailList!!.isNotEmpty()) {
            for (it in obj.dailyBillDetailList!!) {
                val homeSection = HomeSection(true, it)
                dataList.add(homeSection)
                if (!it.userAccountBooks.isNullOrEmpty()) {
                    for (detail in it.userAccountBooks!!) {
                        val homeChildSection = HomeSection(detail)
                        dataList.add(homeChildSection)
                    }
                }
            }
        }
        // List and empty-view visibility follow the row count.
        if (dataList.size > 0) {
            rv_month_bill.visibility = View.VISIBLE
            ll_month_no_bill.visibility = View.GONE
        } else {
            rv_month_bill.visibility = View.GONE
            ll_month_no_bill.visibility = View.VISIBLE
        }
        homeMonthBillAdapter!!.notifyDataSetChanged()
        rv_month_bill.measure(0, 0)
        //总页面高度
        val metric = DisplayMetrics()
        activity!!.windowManager.defaultDisplay.getMetrics(metric)
        var heightPixels = metric.heightPixels
        // A pull-down result slides in from 1000 px above. While it runs, both gestures are off
        // and header and footer are hidden at zero height; onAnimationEnd restores them at 100.
        if (isRefresh) {
            refresh.setEnableRefresh(false)
            refresh.setEnableLoadMore(false)
            class_header.visibility = View.GONE
            class_footer.visibility = View.GONE
            refresh.setHeaderHeight(0f)
            refresh.setFooterHeight(0f)
            val rvInAnim =
                TranslateAnimation(0f, 0f, -1000f, 0f)
            rvInAnim.duration = 400
            rvInAnim.fillAfter = true
            rvInAnim.isFillEnabled = true
            rvInAnim.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                }

                override fun onAnimationEnd(animation: Animation?) {
                    refresh.setEnableRefresh(true)
                    refresh.setEnableLoadMore(true)
                    class_header.visibility = View.VISIBLE
                    class_footer.visibility = View.VISIBLE
                    refresh.setHeaderHeight(100f)
                    refresh.setFooterHeight(100f)
                }

                override fun onAnimationRepeat(animation: Animation?) {
                }

            })
            rv_month_bill.animation = rvInAnim
            rvInAnim.startNow()
            rv_month_bill.scrollToPosition(0)
        }
        // A pull-up result slides in from 300 px above the screen height. On a 2000 px screen it
        // starts 1700 px below its place.
        if (isLoadMore) {
            refresh.setEnableRefresh(false)
            refresh.setEnableLoadMore(false)
            class_header.visibility = View.GONE
            class_footer.visibility = View.GONE
            refresh.setHeaderHeight(0f)
            refresh.setFooterHeight(0f)
            val rvInAnim =
                TranslateAnimation(0f, 0f, (heightPixels - 300).toFloat(), 0f)
            rvInAnim.duration = 400
            rvInAnim.fillAfter = true
            rvInAnim.isFillEnabled = true
            rvInAnim.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {

                }

                override fun onAnimationEnd(animation: Animation?) {
                    refresh.setEnableLoadMore(true)
                    refresh.setEnableRefresh(true)
                    refresh.setHeaderHeight(100f)
                    refresh.setFooterHeight(100f)
                    class_header.visibility = View.VISIBLE
                    class_footer.visibility = View.VISIBLE
                }

                override fun onAnimationRepeat(animation: Animation?) {
                }

            })
            rv_month_bill.animation = rvInAnim
            rvInAnim.startNow()
            rv_month_bill.scrollToPosition(0)
        }


    }


    /**
     * 刷新本地数据
     */
    fun refreshLocalData() {
        // Logged-out redraw: the no-login hint stays visible, and the stored month equal to
        // chooseMonth, if any, goes through setListData. Without a match the totals read 0 and the
        // empty view shows. Both refresh indicators are closed at the end, so every local gesture
        // finishes here.
        ll_no_login_hint.visibility = View.VISIBLE
        var billInfoList =
            SharedPreUtils.getInstance()
                .getDataList<LocalBillInfo>("billInfoList")
        var dataShow = false
        if (billInfoList != null) {
            // Every match is drawn, so if a month were stored twice the later entry would be the
            // one shown.
            billInfoList.forEach {
                if (it.date == chooseMonth) {
                    val homeBillBean = it.homeBillBean!!
                    setListData(homeBillBean)
                    dataShow = true
                }
            }
        } else {
            tv_income.text = "0"
            tv_expend.text = "0"
        }
        if (!dataShow) {
            rv_month_bill.visibility = View.GONE
            ll_month_no_bill.visibility = View.VISIBLE
            tv_income.text = "0"
            tv_expend.text = "0"
        }

        refresh.finishRefresh()
        refresh.finishLoadMore()
    }

    /**
     * 判断两个时间的大小，date1是否比date2小
     */
    fun compareDate(nowDate: String, compareDate: String): Boolean {
        // Parses both as yyyy-MM and returns true only when the first month is strictly earlier;
        // equal months or a string that fails to parse give false. So compareDate(chooseMonth, d)
        // means d is later, and compareDate(d, chooseMonth) means d is earlier.
        val format = SimpleDateFormat("yyyy-MM")
        try {
            // 比较 小于返回true
            return format.parse(nowDate).before(format.parse(compareDate))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }


    fun dip2px(dpValue: Int): Float {
        // Uses the activity's density and adds 0.5 without truncating, returning a Float. It needs
        // the fragment to be attached.
        val scale = activity!!.resources.displayMetrics.density
        return (dpValue * scale + 0.5f)
    }

    fun dp2px(dp: Float): Int {
        // Uses the system density instead and rounds to the nearest pixel by adding 0.5 and
        // truncating, so it works without an activity.
        val scale = Resources.getSystem().displayMetrics.density
        return (dp * scale + 0.5f).toInt()
    }

    /** 导出's storage request (ExportClickListener, code 1): the export screen opens once both are granted. */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Every entry must be PERMISSION_GRANTED. An empty result array, as when the request is
        // interrupted, opens nothing.
        if (requestCode == 1 && grantResults.isNotEmpty()
            && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        ) {
            startActivity(Intent(activity, OutToEasyActivity::class.java))
        }
    }

}
