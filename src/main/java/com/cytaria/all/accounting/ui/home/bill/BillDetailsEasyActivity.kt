/*
 * Shows one bill's details, taken from the launch extras, and lets the user share, edit or delete
 * it. initView copies the extras into the fields, and refreshData draws them, with setColor
 * choosing the type image and title background from the bill name. Editing goes through
 * AppendBillEasyActivity with request code 100, and onActivityResult copies the returned bill back
 * into the same fields before redrawing. After confirmation, deleting either calls the server
 * through deleteBill for a logged-in user or removes the bill from the month lists stored under
 * "billInfoList", then finishes the screen.
 */
package com.cytaria.all.accounting.ui.home.bill

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.cytaria.all.accounting.R
import com.cytaria.all.accounting.api.EasyRetrofitClient
import com.cytaria.all.accounting.bean.HomeBillBean
import com.cytaria.all.accounting.bean.LocalBillInfo
import com.cytaria.all.accounting.bean.SingleBillBean
import com.cytaria.all.accounting.ui.base.BaseEasyActivity
import com.cytaria.all.accounting.ui.home.SharePicEasyActivity
import com.cytaria.all.accounting.util.RxUtils
import com.cytaria.all.accounting.util.SharedPreUtils
import com.cytaria.all.accounting.util.isInternetAvailable
import com.umeng.analytics.MobclickAgent
import app.ui.dialog.DeleteDialog
import common.util.ToastUtils2
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.math.BigDecimal

/**
 * 账单详情
 */
class BillDetailsEasyActivity : BaseEasyActivity() {

    /**
     * billId, dailyBillId and chooseMonth locate the bill in the local store: the month entry by
     * its date, then the day entry by id, then the bill by id.
     */
    var billId: Long = 0
    var billDate: String? = null
    var dailyBillId: Long = 0
    var chooseMonth: String = ""
    var remarks: String? = null
    /**
     * Compared with "收入" to decide whether the local delete lowers the income totals or the
     * expenditure totals, and passed to setColor for the two names whose colours depend on it.
     */
    var billTypeName: String = ""
    /**
     * Kept as text, but the local delete parses it with BigDecimal, so it must be a decimal string
     * such as "12.50" or that path throws.
     */
    var billAmount: String = ""
    /**
     * Must be non-null by the time refreshData runs, because it is forced with !! there.
     */
    var billName: String? = null
    private var deleteBillJob: Job? = null

    override fun setLayoutId(): Int {
        return 2131427364
    }

    override fun initData() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        // The share screen gets only the display fields plus a share flag of 1.
        RxUtils.doubleClick(findViewById<ImageView>(R.id.iv_share), object :
            RxUtils.OnEvent {
            override fun onEventClick() {
                val intent = Intent(this@BillDetailsEasyActivity, SharePicEasyActivity::class.java)
                intent.putExtra("billDate", billDate)
                intent.putExtra("billName", billName)
                intent.putExtra("billTypeName", billTypeName)
                intent.putExtra("billAmount", billAmount)
                intent.putExtra("share", 1)
                startActivity(intent)
            }
        })
        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_editor), object :
            RxUtils.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(this@BillDetailsEasyActivity, "editBill")
                // onActivityResult checks request code 100 before it applies the edited bill.
                val intent = Intent(this@BillDetailsEasyActivity, AppendBillEasyActivity::class.java)
                intent.putExtra("isAppend", 2)
                intent.putExtra("billId", billId)
                intent.putExtra("dailyBillId", dailyBillId)
                intent.putExtra("billTypeName", billTypeName)
                intent.putExtra("billName", billName)
                intent.putExtra("billAmount", billAmount)
                intent.putExtra("billDate", billDate)
                intent.putExtra("remarks", remarks)
                intent.putExtra("chooseMonth", chooseMonth)
                startActivityForResult(intent, 100)
            }
        })
        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_delete), object :
            RxUtils.OnEvent {
            override fun onEventClick() {
                // Nothing is deleted until the dialog calls delete on its listener.
                val deleteDialog = DeleteDialog(this@BillDetailsEasyActivity)
                deleteDialog.listener = object : DeleteDialog.DeleteListener {
                    override fun delete() {
                        MobclickAgent.onEvent(this@BillDetailsEasyActivity, "deleteBill")
                        // Logged-in users delete on the server. Otherwise the bill lives only in
                        // the local month lists and is removed there.
                        if (ToastUtils2.isLogin()) {
                            deleteBill(billId)
                        } else {
                            // Each stored entry holds one month's HomeBillBean: its month totals
                            // and its per-day DailyBillDetail entries, each with its
                            // UserAccountBook bills.
                            val dataList = SharedPreUtils.getInstance().getDataList<LocalBillInfo>("billInfoList")
                            // Once the bill has been removed, isDelete stops every loop from
                            // matching again, so at most one bill is taken out.
                            var isDelete = false
                            var dailyBillDetailList: MutableList<HomeBillBean.DailyBillDetail>
                            var userAccountBooks: MutableList<HomeBillBean.DailyBillDetail.UserAccountBook>
                            // With no stored list, nothing more happens after the dialog: no save,
                            // no toast, and the screen stays open.
                            dataList?.let {
                                for (billInfo in dataList) {
                                    if (chooseMonth == billInfo.date && !isDelete) {
                                        // The !! calls assume the matching month has its bean and
                                        // its day list set; a null there throws.
                                        val homeBillBean = billInfo.homeBillBean!!
                                        dailyBillDetailList = homeBillBean.dailyBillDetailList!!
                                        for (dailyBillDetail in dailyBillDetailList) {
                                            if (dailyBillDetail.id == dailyBillId && !isDelete) {
                                                userAccountBooks = dailyBillDetail.userAccountBooks!!
                                                for (accountBooks in userAccountBooks) {
                                                    if (accountBooks.id == billId && !isDelete) {
                                                        if (billTypeName == "收入") {
                                                            // Worked example: a day income of "100.00" minus a
                                                            // billAmount of "12.50" gives "87.50", and the month
                                                            // total drops by the same amount. BigDecimal keeps
                                                            // the decimal places exact.
                                                            val incomeAmount =
                                                                BigDecimal(dailyBillDetail.incomeAmount)
                                                                    .subtract(BigDecimal(billAmount))
                                                                    .toString()
                                                            dailyBillDetail.incomeAmount = incomeAmount
                                                            val totalIncomeAmount =
                                                                BigDecimal(homeBillBean.totalIncomeAmount)
                                                                    .subtract(
                                                                        BigDecimal(billAmount)
                                                                    ).toString()
                                                            homeBillBean.totalIncomeAmount = totalIncomeAmount
                                                        } else {
                                                            // Any type name other than "收入" is treated as
                                                            // expenditure.
                                                            val expenditureAmount =
                                                                BigDecimal(dailyBillDetail.expenditureAmount)
                                                                    .subtract(
                                                                        BigDecimal(billAmount)
                                                                    ).toString()
                                                            dailyBillDetail.expenditureAmount =
                                                                expenditureAmount
                                                            val totalExpenditureAmount =
                                                                BigDecimal(homeBillBean.totalExpenditureAmount)
                                                                    .subtract(
                                                                        BigDecimal(billAmount)
                                                                    ).toString()
                                                            homeBillBean.totalExpenditureAmount =
                                                                totalExpenditureAmount
                                                        }
                                                        // The break right after the removal leaves the
                                                        // for-each at once, so the list is not iterated
                                                        // again after it has changed.
                                                        userAccountBooks.remove(accountBooks)
                                                        isDelete = true
                                                        break
                                                    }
                                                }
                                                // A day left with no bills is dropped from the
                                                // month. For the same reason, the break ends the day
                                                // loop straight after that removal.
                                                if (userAccountBooks.size == 0) {
                                                    dailyBillDetailList.remove(dailyBillDetail)
                                                    break
                                                }
                                            }
                                        }
                                    }
                                }
                                // The whole list is written back and the screen finishes whether
                                // or not a matching bill was found.
                                SharedPreUtils.getInstance().setDataList("billInfoList", dataList)
                                ToastUtils2.showToast("删除成功")
                                finish()
                            }
                        }
                    }
                }
                deleteDialog.show()
            }
        })
    }

    override fun initView(savedInstanceState: Bundle?) {
        MobclickAgent.onEvent(this, "billDetails")
        // billId and dailyBillId fall back to 0 when missing. billTypeName and billAmount are
        // required: the !! throws if either extra is absent.
        billId = intent.getLongExtra("billId", 0)
        billTypeName = intent.getStringExtra("billTypeName")!!
        billName = intent.getStringExtra("billName")
        billAmount = intent.getStringExtra("billAmount")!!
        billDate = intent.getStringExtra("billDate")
        remarks = intent.getStringExtra("remarks")
        dailyBillId = intent.getLongExtra("dailyBillId", 0)
        // chooseMonth keeps its initial value unless the extra is present.
        intent.getStringExtra("chooseMonth")?.let {
            chooseMonth = it
        }
        // The fields must be filled before this call, because refreshData reads them.
        refreshData()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a result carrying data is applied; a cancelled edit leaves the shown fields
        // unchanged. The result also names the day and month the bill is now in, so later local
        // deletes search there.
        if (requestCode == 100 && data != null) {
            dailyBillId = data.getLongExtra("dailyBillId", dailyBillId)
            chooseMonth = data.getStringExtra("chooseMonth") ?: chooseMonth
            val singleBillBean: SingleBillBean =
                data.getSerializableExtra("singleBillBean") as SingleBillBean
            // billType 1 maps to "收入", and null or any other value maps to "支出". These are the
            // same strings that the local delete and setColor compare against.
            billTypeName = if (singleBillBean.billType != null && singleBillBean.billType == 1) {
                "收入"
            } else {
                "支出"
            }
            billId = singleBillBean.id
            billName = singleBillBean.billName
            // refreshData shows this string, and a later local delete parses it again with
            // BigDecimal.
            billAmount = singleBillBean.billAmount.toString()
            billDate = singleBillBean.billDate
            remarks = singleBillBean.remarks
            refreshData()
        }

    }

    /**
     * 删除账单
     */
    fun deleteBill(id: Long) {
        // Without a connection no request is sent. The progress dialog is dismissed and a failure
        // toast is shown instead.
        if (isInternetAvailable()) {
            // The job is stored so onDestroy can cancel it.
            deleteBillJob = CoroutineScope(Dispatchers.Main).launch {
                try {
                        // The service call suspends this coroutine. The code after it runs on the
                        // main dispatcher, so it can show toasts and finish the activity directly.
                        val service = EasyRetrofitClient(1).service
                        val deleteBillBean = service.deleteBill(id)
                        dismissProgressDialog()
                        // Code 200 means success. Any other code is first checked for an invalid
                        // login, which sends the user to log in; otherwise the server's message is
                        // shown.
                        if (deleteBillBean.code == 200) {
                            ToastUtils2.showToast("删除成功")
                            finish()
                        } else {
                            if (ToastUtils2.isLoginInvalid(
                                    deleteBillBean.code,
                                    deleteBillBean.message
                                )
                            ) {
                                ToastUtils2.goLogin(this@BillDetailsEasyActivity)
                            } else {
                                ToastUtils2.showToast(deleteBillBean.message)
                            }
                        }
                } catch (ex: CancellationException) {
                    // Cancellation from onDestroy is rethrown, so it ends the coroutine instead of
                    // reaching the general handler below and showing a toast.
                    throw ex
                } catch (ex: Exception) {
                    // Any other failure thrown by the request or its handling is shown as the
                    // exception's text.
                    dismissProgressDialog()
                    ToastUtils2.showToast(ex.toString())
                }
            }
        } else {
            dismissProgressDialog()
            ToastUtils2.showToast("网络连接失败")
        }
    }

    /**
     * Called from initView and again after an edit returns. All five texts come from the fields,
     * and then setColor applies the matching image and title colour.
     */
    fun refreshData() {
        findViewById<TextView>(R.id.tv_type_name).text = billTypeName
        findViewById<TextView>(R.id.tv_bill_name).text = billName
        findViewById<TextView>(R.id.tv_amount).text = billAmount
        findViewById<TextView>(R.id.tv_time).text = billDate
        findViewById<TextView>(R.id.tv_remarks).text = remarks
        setColor(billName!!, billTypeName)
    }

    /**
     * 设置背景颜色
     * */
    fun setColor(
        billName: String,
        billTypeName: String
    ) {
        // Both values start at defaults, and each branch overrides only what it sets. Branches
        // that assign only backGround keep the default title background; for example, "学习" changes
        // the image but not titleBg.
        var backGround = 2131492919
        var titleBg = 2131034210
        when (billName) {
            "餐饮" -> {
                backGround = 2131492914
                titleBg = 2131034213
            }
            "交通" -> {
                backGround = 2131492948
                titleBg = 2131034168
            }
            "购物" -> {
                backGround = 2131492925
                titleBg = 2131034206
            }
            "日用" -> {
                backGround = 2131492995
                titleBg = 2131034186
            }
            "数码" -> {
                backGround = 2131493014
                titleBg = 2131034186
            }
            "医疗" -> {
                backGround = 2131493029
                titleBg = 2131034174
            }
            "长辈" -> {
                backGround = 2131493036
                titleBg = 2131034209
            }
            "宠物" -> {
                backGround = 2131492912
                titleBg = 2131034168
            }
            "快递" -> {
                backGround = 2131492952
                titleBg = 2131034213
            }
            "旅行" -> {
                backGround = 2131492963
                titleBg = 2131034168
            }
            "烟酒" -> {
                backGround = 2131493031
                titleBg = 2131034213
            }
            "零食" -> {
                backGround = 2131492959
                titleBg = 2131034198
            }
            "学习" -> {
                backGround = 2131493025
            }
            "水果" -> {
                backGround = 2131493005
            }
            "服饰" -> {
                backGround = 2131492923
                titleBg = 2131034168
            }
            "维修" -> {
                backGround = 2131493023
                titleBg = 2131034174
            }
            "美容" -> {
                backGround = 2131492970
                titleBg = 2131034213
            }
            "彩票" -> {
                backGround = 2131492910
            }
            "通讯" -> {
                backGround = 2131493016
                titleBg = 2131034206
            }
            "孩子" -> {
                backGround = 2131492937
                titleBg = 2131034174
            }
            "兼职" -> {
                backGround = 2131492944
                titleBg = 2131034186
            }
            "运动" -> {
                backGround = 2131493027
                titleBg = 2131034174
            }
            "礼物" -> {
                backGround = 2131492961
                titleBg = 2131034186
            }
            "理财" -> {
                backGround = 2131492954
                titleBg = 2131034206
            }
            "其他" -> {
                // "其他" and "礼金" are the only names whose result depends on the type. For "其他", an
                // expenditure keeps the default image and changes only the title background.
                if (billTypeName == "支出") {
                    titleBg = 2131034186
                } else {
                    backGround = 2131492941
                    titleBg = 2131034209
                }
            }
            "工资" -> {
                backGround = 2131492927
                titleBg = 2131034213
            }
            "礼金" -> {
                if (billTypeName == "支出") {
                    backGround = 2131492917
                    titleBg = 2131034213
                } else {
                    backGround = 2131492939
                    titleBg = 2131034168
                }
            }
            "亲友" -> {
                backGround = 2131492992
                titleBg = 2131034198
            }
            "书籍" -> {
                backGround = 2131493010
                titleBg = 2131034209
            }
            "住房" -> {
                backGround = 2131493038
            }
            "办公" -> {
                backGround = 2131492903
                titleBg = 2131034206
            }
            "娱乐" -> {
                backGround = 2131493033
                titleBg = 2131034186
            }
            "居家" -> {
                backGround = 2131492946
                titleBg = 2131034198
            }
            "捐赠" -> {
                backGround = 2131492950
                titleBg = 2131034209
            }
            "汽车" -> {
                backGround = 2131492989
                titleBg = 2131034198
            }
            "社交" -> {
                backGround = 2131493012
                titleBg = 2131034206
            }
            "蔬菜" -> {
                backGround = 2131492998
                titleBg = 2131034209
            }
            else -> {
                // A name not listed above keeps the default image and gets its own title
                // background.
                titleBg = 2131034174
            }
        }

        // Glide loads the chosen resource id into the type image, and the title bar takes titleBg
        // as its background resource.
        Glide.with(this).load(backGround).into(findViewById<ImageView>(R.id.iv_type))
        findViewById<RelativeLayout>(R.id.rl_title).setBackgroundResource(titleBg)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The safe call skips this when no server delete was started, and cancelling a job that
        // has already completed has no effect.
        deleteBillJob?.cancel()
    }
}
