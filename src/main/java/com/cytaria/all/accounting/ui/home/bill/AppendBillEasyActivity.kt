/*
 * Records or changes one income or expense bill. The form has a category grid for each side, a
 * date picker, a remarks field and a keypad that builds the amount in tv_amount, with at most one
 * pending + or - between two operands. The tv_amount text is the shared state: keypad handlers
 * edit it, calculateNumber collapses it, and the finish key parses it as BigDecimal. isAppend
 * comes from the launching intent and selects create (1) or edit (2). Logged-in users' bills go to
 * the server in coroutines; otherwise they are merged into a month-grouped list kept by
 * SharedPreUtils.
 */
package com.cytaria.all.accounting.ui.home.bill

import android.graphics.Typeface
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import com.bigkoo.pickerview.configure.PickerOptions
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.cytaria.all.accounting.R
import com.cytaria.all.accounting.api.EasyRetrofitClient
import com.cytaria.all.accounting.bean.FromLoginMsg
import com.cytaria.all.accounting.bean.HomeBillBean
import com.cytaria.all.accounting.bean.LocalBillInfo
import com.cytaria.all.accounting.bean.SingleBillBean
import com.cytaria.all.accounting.ui.base.BaseEasyActivity
import com.cytaria.all.accounting.util.AndroidBugInputBoxAndSoftKeyboard
import com.cytaria.all.accounting.util.ContainsEmojiEditText
import com.cytaria.all.accounting.util.DateUtil
import com.cytaria.all.accounting.util.RxUtils
import com.cytaria.all.accounting.util.SharedPreUtils
import com.cytaria.all.accounting.util.StatusBarUtil
import com.cytaria.all.accounting.util.isInternetAvailable
import com.cytaria.all.accounting.view.MultiLineRadioGroup
import com.umeng.analytics.MobclickAgent
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

//记一笔
class AppendBillEasyActivity : BaseEasyActivity() {
    //支出收入类型  1：收入 2：支出
    var billType: Int = 2

    //账单类型
    var billName: String? = null

    //账单时间选择
    var billDate: String? = null

    //类型选择
    var chooseCheckedId: Int = -1

    //是否是追加账单    是：1  否：2
    var isAppend: Int = 1

    //记录首次进行数据编辑
    var isFistEdit: Boolean = true

    //修改账单id
    var billId: Long = 0

    //修改账单每日账单id
    var dailyBillId: Long = 0

    //修改账单修改日期id
    var billDateId: Long = 0

    //账单归属日期
    var chooseMonth: String? = null

    //修改账单之前的日期
    var billOldDate: String? = null

    /**
     * Set from the display metrics in initView. Half of it is the vertical scroll offset used when
     * a lower category row is checked or prefilled. Before initView runs it is 0, and those
     * scrolls then do nothing.
     */
    var screenHeight: Int = 0

    /**
     * Holds the coroutine started by createdBill so onDestroy can cancel it. Each submit replaces
     * it, so only the latest request is tracked.
     */
    private var createBillJob: Job? = null

    /**
     * Holds the coroutine started by editBill. onDestroy cancels it in the same way as
     * createBillJob.
     */
    private var editBillJob: Job? = null

    override fun setLayoutId(): Int {
        return 2131427359
    }

    /**
     * Wires every click and check listener on the form. Nothing is saved or sent until the finish
     * key is pressed while it reads 完成; before that, all work only changes the tv_amount text and
     * the billType, billName and billDate fields.
     */
    override fun initData() {
        // 点击返回上一层
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        //支出
        findViewById<LinearLayout>(R.id.ll_expend).setOnClickListener {
            //友盟埋点
            MobclickAgent.onEvent(this@AppendBillEasyActivity, "expend")
            // In edit mode (isAppend 2) a tab tap only swaps which grid is visible and restyles
            // the tabs. The loaded type, category, amount, remarks and date all stay. billType
            // changes only when a button in the other grid is checked, through that grid's
            // listener. In create mode the whole form is reset.
            if (isAppend != 2) {
                billType = 2
                // The button stored in chooseCheckedId may belong to either grid, so it is
                // unchecked directly and both groups are told -1. After this neither group keeps
                // the old selection.
                findViewById<MultiLineRadioGroup>(R.id.mrg_income).run {
                    if (chooseCheckedId != -1) {
                        this@AppendBillEasyActivity.findViewById<RadioButton>(chooseCheckedId).isChecked = false
                        setMCheckedId(-1)
                        this@AppendBillEasyActivity.findViewById<MultiLineRadioGroup>(R.id.mrg_expend).setMCheckedId(-1)
                    }
                }
                // The remarks and date panel stays hidden until a category is checked again; both
                // category listeners make it visible.
                findViewById<LinearLayout>(R.id.ll_append_bill_info).visibility = View.GONE
                billName = ""
                findViewById<ContainsEmojiEditText>(R.id.et_remarks).setText("")
                findViewById<TextView>(R.id.tv_amount).text = "0"
                // The date goes back to today in yyyy-MM-dd, the same pattern initView and the
                // picker use. billDate must keep this shape, because the offline path takes
                // substring(0, 7) as the month key and appendMonthBillDate splits it on "-".
                val instance = Calendar.getInstance()
                val dfs = SimpleDateFormat("yyyy-MM-dd")
                findViewById<TextView>(R.id.tv_time).text = dfs.format(instance.time)
                billDate = dfs.format(instance.time)
            }
            // The tab visuals below run in both modes, so the highlighted tab always matches the
            // visible grid.
            findViewById<View>(R.id.view_expend).visibility = View.VISIBLE
            findViewById<View>(R.id.view_income).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.tv_expend).typeface = Typeface.DEFAULT_BOLD
            findViewById<TextView>(R.id.tv_income).typeface = Typeface.DEFAULT
            findViewById<MultiLineRadioGroup>(R.id.mrg_expend).visibility = View.VISIBLE
            findViewById<MultiLineRadioGroup>(R.id.mrg_income).visibility = View.GONE
        }
        //收入
        findViewById<LinearLayout>(R.id.ll_income).setOnClickListener {
            //友盟埋点
            MobclickAgent.onEvent(this@AppendBillEasyActivity, "income")
            // Same reset as the expense tab, except billType becomes 1. The old selection is
            // unchecked through findViewById on chooseCheckedId and not through the income group.
            if (isAppend != 2) {
                billType = 1
                if (chooseCheckedId != -1) {
                    findViewById<RadioButton>(chooseCheckedId).isChecked = false
                    findViewById<MultiLineRadioGroup>(R.id.mrg_income).setMCheckedId(-1)
                    findViewById<MultiLineRadioGroup>(R.id.mrg_expend).setMCheckedId(-1)
                }
                billName = ""
                findViewById<ContainsEmojiEditText>(R.id.et_remarks).setText("")
                findViewById<TextView>(R.id.tv_amount).text = "0"
                val instance = Calendar.getInstance()
                val dfs = SimpleDateFormat("yyyy-MM-dd")
                findViewById<TextView>(R.id.tv_time).text = dfs.format(instance.time)
                billDate = dfs.format(instance.time)
                findViewById<LinearLayout>(R.id.ll_append_bill_info).visibility = View.GONE
            }
            findViewById<View>(R.id.view_expend).visibility = View.INVISIBLE
            findViewById<View>(R.id.view_income).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_expend).typeface = Typeface.DEFAULT
            findViewById<TextView>(R.id.tv_income).typeface = Typeface.DEFAULT_BOLD
            findViewById<MultiLineRadioGroup>(R.id.mrg_expend).visibility = View.GONE
            findViewById<MultiLineRadioGroup>(R.id.mrg_income).visibility = View.VISIBLE
        }
        //支出时账单类型选择
        findViewById<MultiLineRadioGroup>(R.id.mrg_expend).setOnCheckedChangeListener(object :
            MultiLineRadioGroup.OnCheckedChangeListener {
            // Any check in the expense grid forces billType to 2 and stores the checked id in
            // chooseCheckedId, so a later create-mode tab tap can uncheck it. In edit mode this is
            // the only way billType moves back to expense.
            override fun onCheckedChanged(group: MultiLineRadioGroup?, checkedId: Int) {
                MobclickAgent.onEvent(this@AppendBillEasyActivity, "expendType")
                chooseCheckedId = checkedId
                billType = 2
                // The strings set here are what gets stored locally and sent to the server as
                // billName. initView holds the reverse table from name to button, so a category
                // added or renamed here must change there too, or edit mode will preselect the
                // fallback button.
                when (checkedId) {
                    R.id.rb_lip_gloss -> {
                        billName = "美容"
                    }
                    R.id.rb_car -> {
                        billName = "汽车"
                        // scrollTo moves to an absolute offset. With a screen height of 2400 px
                        // the scroll view lands at y = 1200, whatever its previous position was.
                        findViewById<ScrollView>(R.id.scroll).scrollTo(0, screenHeight / 2)
                    }
                    R.id.rb_take_taxi -> {
                        billName = "交通"
                    }
                    R.id.rb_telephone_bill -> {
                        billName = "通讯"
                    }
                    R.id.rb_food -> {
                        billName = "餐饮"
                    }
                    R.id.rb_clothing -> {
                        billName = "服饰"
                    }
                    R.id.rb_home -> {
                        billName = "居家"
                    }
                    R.id.rb_rental_housing -> {
                        billName = "住房"
                    }
                    R.id.rb_baby -> {
                        billName = "孩子"
                    }
                    R.id.rb_tobacco_and_wine -> {
                        billName = "烟酒"
                        findViewById<ScrollView>(R.id.scroll).scrollTo(0, screenHeight / 2)
                    }
                    R.id.rb_social -> {
                        findViewById<ScrollView>(R.id.scroll).scrollTo(0, screenHeight / 2)
                        billName = "社交"
                    }
                    R.id.rb_travel -> {
                        billName = "旅行"
                        findViewById<ScrollView>(R.id.scroll).scrollTo(0, screenHeight / 2)
                    }
                    R.id.rb_medical_care -> {
                        billName = "医疗"
                        findViewById<ScrollView>(R.id.scroll).scrollTo(0, screenHeight / 2)
                    }
                    R.id.rb_study -> {
                        billName = "学习"
                        findViewById<ScrollView>(R.id.scroll).scrollTo(0, screenHeight / 2)
                    }
                    R.id.rb_book -> {
                        billName = "书籍"
                        findViewById<ScrollView>(R.id.scroll).scrollTo(0, screenHeight / 2)
                    }
                    R.id.rb_friend -> {
                        billName = "亲友"
                        // Some rows use scrollToShow, which moves to the very bottom of the scroll
                        // view. The others jump to half the screen height.
                        scrollToShow()
                    }
                    R.id.rb_digital -> {
                        billName = "数码"
                        findViewById<ScrollView>(R.id.scroll).scrollTo(0, screenHeight / 2)
                    }
                    R.id.rb_gift -> {
                        billName = "礼物"
                        scrollToShow()
                    }
                    R.id.rb_charitable -> {
                        billName = "捐赠"
                        scrollToShow()
                    }
                    R.id.rb_express -> {
                        billName = "快递"
                        scrollToShow()
                    }
                    R.id.rb_maintenance -> {
                        billName = "维修"
                        scrollToShow()
                    }
                    R.id.rb_sport -> {
                        billName = "运动"
                    }
                    R.id.rb_buy_goods -> {
                        billName = "购物"
                    }
                    R.id.rb_lottery -> {
                        billName = "彩票"
                        scrollToShow()
                    }
                    R.id.rb_gift_cash -> {
                        billName = "礼金"
                        scrollToShow()
                    }
                    R.id.rb_pet -> {
                        billName = "宠物"
                        scrollToShow()
                    }
                    R.id.rb_eat_something -> {
                        billName = "零食"
                    }
                    R.id.rb_fruit -> {
                        billName = "水果"
                    }
                    R.id.rb_vegetables -> {
                        billName = "蔬菜"
                    }
                    R.id.rb_daily -> {
                        billName = "日用"
                    }
                    R.id.rb_fun -> {
                        billName = "娱乐"
                    }
                    R.id.rb_elders -> {
                        billName = "长辈"
                    }
                    // These raw values are compared with checkedId in the same way as the named
                    // ids. initView returns the same two values for 办公 and 其他, so the two places
                    // must change together.
                    2131231244 -> {
                        billName = "办公"
                        scrollToShow()
                    }
                    2131231249 -> {
                        billName = "其他"
                        scrollToShow()
                    }
                    else -> {
                        // An id not listed leaves billName empty. The finish handler does not
                        // check billName, so an empty name would be saved or sent as it is.
                        billName = ""
                    }
                }
                // The panel opens after any check, including one made from initView. The keyboard
                // listener in initView acts only while this panel is visible.
                findViewById<LinearLayout>(R.id.ll_append_bill_info).visibility = View.VISIBLE
            }
        })

        //收入时账单类型选择
        findViewById<MultiLineRadioGroup>(R.id.mrg_income).setOnCheckedChangeListener(object :
            MultiLineRadioGroup.OnCheckedChangeListener {
            // Any check here forces billType to 1. 礼金 and 其他 also appear in the expense table, and
            // billType is what tells the two apart.
            override fun onCheckedChanged(group: MultiLineRadioGroup?, checkedId: Int) {
                //友盟埋点
                MobclickAgent.onEvent(this@AppendBillEasyActivity, "incomeType")
                chooseCheckedId = checkedId
                billType = 1
                // An id outside these five yields an empty billName. initView maps the same five
                // names back and falls back to rb_salary.
                billName = when (checkedId) {
                    R.id.rb_salary -> "工资"
                    R.id.rb_gift_money -> "礼金"
                    R.id.rb_finance -> "理财"
                    R.id.rb_other -> "其他"
                    R.id.rb_wages -> "兼职"
                    else -> ""
                }
                findViewById<LinearLayout>(R.id.ll_append_bill_info).visibility = View.VISIBLE
            }
        })

        //时间选择器
        RxUtils.doubleClick(findViewById<TextView>(R.id.tv_time), object : RxUtils.OnEvent {
            override fun onEventClick() {
                // The date picker is opened only through RxUtils.doubleClick on tv_time. A plain
                // click listener is not set on that view.
                showChooseTime()
            }
        })

        // In edit mode the first press of any digit key or the dot key replaces the prefilled
        // amount instead of extending it. isFistEdit is shared by all eleven keys, so only that
        // first press clears. For example, a prefilled 25.00 followed by a press of 3 becomes ""
        // and then "3". In create mode every press appends.
        findViewById<TextView>(R.id.tv_0).setOnClickListener {
            if (isAppend == 2) {
                if (isFistEdit) {
                    isFistEdit = false
                    findViewById<TextView>(R.id.tv_amount).text = ""
                    appendNumber("0")
                } else {
                    appendNumber("0")
                }
            } else {
                appendNumber("0")
            }
        }
        findViewById<TextView>(R.id.tv_1).setOnClickListener {
            if (isAppend == 2) {
                if (isFistEdit) {
                    isFistEdit = false
                    findViewById<TextView>(R.id.tv_amount).text = ""
                    appendNumber("1")
                } else {
                    appendNumber("1")
                }
            } else {
                appendNumber("1")
            }
        }
        findViewById<TextView>(R.id.tv_2).setOnClickListener {
            if (isAppend == 2) {
                if (isFistEdit) {
                    isFistEdit = false
                    findViewById<TextView>(R.id.tv_amount).text = ""
                    appendNumber("2")
                } else {
                    appendNumber("2")
                }
            } else {
                appendNumber("2")
            }
        }
        findViewById<TextView>(R.id.tv_3).setOnClickListener {
            if (isAppend == 2) {
                if (isFistEdit) {
                    isFistEdit = false
                    findViewById<TextView>(R.id.tv_amount).text = ""
                    appendNumber("3")
                } else {
                    appendNumber("3")
                }
            } else {
                appendNumber("3")
            }
        }
        findViewById<TextView>(R.id.tv_4).setOnClickListener {
            if (isAppend == 2) {
                if (isFistEdit) {
                    isFistEdit = false
                    findViewById<TextView>(R.id.tv_amount).text = ""
                    appendNumber("4")
                } else {
                    appendNumber("4")
                }
            } else {
                appendNumber("4")
            }
        }
        findViewById<TextView>(R.id.tv_5).setOnClickListener {
            if (isAppend == 2) {
                if (isFistEdit) {
                    isFistEdit = false
                    findViewById<TextView>(R.id.tv_amount).text = ""
                    appendNumber("5")
                } else {
                    appendNumber("5")
                }
            } else {
                appendNumber("5")
            }
        }
        findViewById<TextView>(R.id.tv_6).setOnClickListener {
            if (isAppend == 2) {
                if (isFistEdit) {
                    isFistEdit = false
                    findViewById<TextView>(R.id.tv_amount).text = ""
                    appendNumber("6")
                } else {
                    appendNumber("6")
                }
            } else {
                appendNumber("6")
            }
        }
        findViewById<TextView>(R.id.tv_7).setOnClickListener {
            if (isAppend == 2) {
                if (isFistEdit) {
                    isFistEdit = false
                    findViewById<TextView>(R.id.tv_amount).text = ""
                    appendNumber("7")
                } else {
                    appendNumber("7")
                }
            } else {
                appendNumber("7")
            }
        }
        findViewById<TextView>(R.id.tv_8).setOnClickListener {
            if (isAppend == 2) {
                if (isFistEdit) {
                    isFistEdit = false
                    findViewById<TextView>(R.id.tv_amount).text = ""
                    appendNumber("8")
                } else {
                    appendNumber("8")
                }
            } else {
                appendNumber("8")
            }
        }
        findViewById<TextView>(R.id.tv_9).setOnClickListener {
            if (isAppend == 2) {
                if (isFistEdit) {
                    isFistEdit = false
                    findViewById<TextView>(R.id.tv_amount).text = ""
                    appendNumber("9")
                } else {
                    appendNumber("9")
                }
            } else {
                appendNumber("9")
            }
        }
        // The first dot in edit mode resets the text to "0" rather than "". dotInput then turns
        // that "0" into "0.", so the amount never starts with a bare dot.
        findViewById<TextView>(R.id.tv_dot).setOnClickListener {
            if (isAppend == 2) {
                if (isFistEdit) {
                    isFistEdit = false
                    findViewById<TextView>(R.id.tv_amount).text = "0"
                    dotInput()
                } else {
                    dotInput()
                }
            } else {
                dotInput()
            }
        }
        // The plus key either replaces a trailing operator or evaluates any pending expression
        // before it appends "+". So the text never holds more than one operator after an optional
        // leading sign. For example, "12+3" becomes "15.00" and then "15.00+".
        findViewById<TextView>(R.id.tv_plus).setOnClickListener {
            val s: String = findViewById<TextView>(R.id.tv_amount).text.toString()
            // Reading the last character needs a non-empty text. Every keypad handler here leaves
            // at least one character, and backspace falls back to "0".
            val substring = s.substring(s.length - 1, s.length)
            // A trailing minus is swapped rather than stacked, so "12-" becomes "12+".
            if (substring == "-") {
                val ss = s.substring(0, s.length - 1)
                findViewById<TextView>(R.id.tv_amount).text = "$ss+"
            } else if (substring != "+") {
                // A leading "-" is the sign of a negative result from an earlier calculation, not
                // an operator. Only an operator after it counts as pending. "-3" becomes "-3+"
                // with no calculation, while "-3+2" is first collapsed to "-1.00" and then becomes
                // "-1.00+".
                val first = if (s.isNotEmpty()) s.substring(0, 1) else ""
                if (first == "-") {
                    val rear = s.substring(1, s.length)
                    if (rear.contains("-") || rear.contains("+")) {
                        calculateNumber()
                    }
                } else {
                    if (s.contains("-") || s.contains("+")) {
                        calculateNumber()
                    }
                }
                val s1 = findViewById<TextView>(R.id.tv_amount).text.toString()
                findViewById<TextView>(R.id.tv_amount).text = "$s1+"
            }
            // Showing "=" on the finish key marks an expression as pending. The finish handler
            // then evaluates it instead of submitting.
            findViewById<TextView>(R.id.tv_finish).text = "="
        }
        // The minus key mirrors the plus key, except that a trailing "-" is left alone and a
        // trailing "+" is swapped, so "7+" becomes "7-".
        findViewById<TextView>(R.id.tv_minus).setOnClickListener {
            val s: String = findViewById<TextView>(R.id.tv_amount).text.toString()
            val substring = s.substring(s.length - 1, s.length)
            if (substring == "-") {

            } else if (substring == "+") {
                val ss = s.substring(0, s.length - 1)
                findViewById<TextView>(R.id.tv_amount).text = "$ss-"
            } else {
                // A pending expression is evaluated first, so "5-8" becomes "-3.00" and then
                // "-3.00-". The leading sign of that result is skipped by the operator test on the
                // next press.
                val first = if (s.isNotEmpty()) s.substring(0, 1) else ""
                if (first == "-") {
                    val rear = s.substring(1, s.length)
                    if (rear.contains("-") || rear.contains("+")) {
                        calculateNumber()
                    }
                } else {
                    if (s.contains("-") || s.contains("+")) {
                        calculateNumber()
                    }
                }
                val s1 = findViewById<TextView>(R.id.tv_amount).text.toString()
                findViewById<TextView>(R.id.tv_amount).text = "$s1-"
            }
            findViewById<TextView>(R.id.tv_finish).text = "="
        }
        // One key has two roles. While it reads "=" it evaluates the expression. While it reads 完成
        // it submits the bill, so a pending expression needs two presses to be saved.
        findViewById<TextView>(R.id.tv_finish).setOnClickListener {
            if (findViewById<TextView>(R.id.tv_finish).text == "=") {
                // Evaluating restores 完成. Any operator key, or a backspace that leaves an
                // operator, sets "=" again.
                calculateNumber()
                findViewById<TextView>(R.id.tv_finish).text = "完成"
            } else {
                //友盟埋点
                MobclickAgent.onEvent(this@AppendBillEasyActivity, "appendBill")
                //记录账单
                if (findViewById<TextView>(R.id.tv_amount).text != "0" && findViewById<TextView>(
                        R.id.tv_amount
                    ).text != "0.0" && findViewById<TextView>(R.id.tv_amount).text != "0.00" && findViewById<TextView>(
                        R.id.tv_amount
                    ).text != "0." && !findViewById<TextView>(R.id.tv_amount).text.startsWith("-")
                ) {
                    // The guard above rejects the zero forms "0", "0.0", "0.00" and "0." and any
                    // negative result. Because every operator press switches this key to "=", a
                    // text reaching here while it reads 完成 is a plain number that BigDecimal can
                    // parse. isLogin() then picks server or local storage.
                    if (isLogin()) {
                        // isAppend 1 creates a record and any other value edits the one named by
                        // billId. The network check comes before the progress dialog, so no dialog
                        // is left open when the device is offline.
                        if (isAppend == 1) {
                            //创建接口网络判断
                            if (isInternetAvailable()) {
                                // createdBill and editBill dismiss this dialog when the request
                                // finishes or throws. Cancellation from onDestroy skips that
                                // dismissal.
                                showProgressDialog(2131624015)
                                val singleBillBean = SingleBillBean()
                                singleBillBean.run {
                                    // The amount is parsed straight from the display text, so the
                                    // text must be a plain decimal at this point, as the guard
                                    // above ensures.
                                    billAmount =
                                        BigDecimal(findViewById<TextView>(R.id.tv_amount).text.toString())
                                    billDate = this@AppendBillEasyActivity.billDate
                                    billName = this@AppendBillEasyActivity.billName
                                    billType = this@AppendBillEasyActivity.billType
                                    remarks =
                                        findViewById<ContainsEmojiEditText>(R.id.et_remarks).text.toString()
                                }
                                createdBill(singleBillBean)
                            } else {
                                showMessage("网络连接失败")
                            }
                        } else {
                            //修改接口网络判断
                            if (isInternetAvailable()) {
                                showProgressDialog(2131624015)
                                val singleBillBean = SingleBillBean()
                                singleBillBean.run {
                                    billAmount =
                                        BigDecimal(findViewById<TextView>(R.id.tv_amount).text.toString())
                                    billDate = this@AppendBillEasyActivity.billDate
                                    billName = this@AppendBillEasyActivity.billName
                                    billType = this@AppendBillEasyActivity.billType
                                    remarks =
                                        findViewById<ContainsEmojiEditText>(R.id.et_remarks).text.toString()
                                    // The server record to update is identified only by billId,
                                    // read from the intent extra in initView.
                                    id = this@AppendBillEasyActivity.billId
                                }
                                editBill(singleBillBean)
                            } else {
                                showMessage("网络连接失败")
                            }
                        }
                    } else {
                        // Offline bills live under "billInfoList" as one LocalBillInfo per month.
                        // Each holds a HomeBillBean with month totals and a list of days, and each
                        // day holds its bills.
                        var dataList = SharedPreUtils.getInstance()
                            .getDataList<LocalBillInfo>("billInfoList")
                        // The month key is the first seven characters of billDate, so a yyyy-MM-dd
                        // value gives yyyy-MM. billDate is never null here because initView always
                        // sets it.
                        val selMonthFormat = billDate!!.substring(0, 7)
                        if (isAppend == 1) {
                            if (dataList == null) {
                                dataList = mutableListOf()
                            }
                            // Each stored month whose key matches gets the bill through
                            // appendMonthBillDate. That call updates the month totals, the day
                            // entry and the billId and dailyBillId fields.
                            var isFound = false
                            var homeBillBean: HomeBillBean? = null
                            for (e in dataList) {
                                if (e.date == selMonthFormat) {
                                    homeBillBean = e.homeBillBean
                                    appendMonthBillDate(homeBillBean!!)
                                    isFound = true
                                }
                            }
                            //当前月份没有找到账单
                            if (!isFound) {
                                // No month matched, so a new month entry is built around a fresh
                                // HomeBillBean that holds only this bill.
                                val localBillInfo = LocalBillInfo()
                                localBillInfo.date = selMonthFormat
                                val appendHomeBillBean = HomeBillBean()
                                //创建数据对象
                                appendMonthBillDate(appendHomeBillBean)
                                localBillInfo.homeBillBean = appendHomeBillBean
                                // Months are kept in ascending order. The new month goes before
                                // the first stored month it precedes. With months A and C stored
                                // and B selected, the scan stops at C with index 1 and B goes
                                // between them. A month later than every stored one is appended.
                                if (dataList.size > 0) {
                                    var compare = false
                                    var index = 0
                                    for (e in dataList) {
                                        val date = e.date
                                        // compareMonth is true only when the selected month is
                                        // strictly earlier than the stored month.
                                        compare = compareMonth(selMonthFormat, date)
                                        if (compare) {
                                            break
                                        }
                                        index++
                                    }
                                    if (compare) {
                                        dataList.add(index, localBillInfo)
                                    } else {
                                        dataList.add(localBillInfo)
                                    }
                                } else {
                                    dataList.add(localBillInfo)
                                }
                            }
                            // The whole list is written back under the same key. The screen then
                            // closes with no result set, unlike the edit paths.
                            SharedPreUtils.getInstance()
                                .setDataList("billInfoList", dataList)
                            finish()
                        } else {
                            // When nothing is stored yet, this branch does nothing: no message, no
                            // result, and the screen stays open.
                            if (dataList != null) {
                                // The list is read again under the same key. All the changes below
                                // are made to selDataList, and that is the list saved.
                                val selDataList = SharedPreUtils.getInstance()
                                    .getDataList<LocalBillInfo>("billInfoList")
                                if (selDataList != null) {
                                    var isFound = false
                                    var isCompleteFound = false
                                    for (sel in selDataList) {
                                        // A three-level search by chooseMonth, dailyBillId and
                                        // billId, all from the launching intent. isFound stops any
                                        // second match once the bill has been handled.
                                        if (chooseMonth.equals(sel.date) && !isFound) {
                                            val homeBillBean = sel.homeBillBean!!
                                            val dailyBillDetailList =
                                                homeBillBean.dailyBillDetailList!!
                                            for (dailyBillDetail in dailyBillDetailList) {
                                                if (dailyBillDetail.id == dailyBillId && !isFound) {
                                                    val userAccountBooks =
                                                        dailyBillDetail.userAccountBooks!!
                                                    for (userAccountBook in userAccountBooks) {
                                                        if (userAccountBook.id == billId && !isFound) {
                                                            //计算当前日期和修改日期是否在相同的一天
                                                            if (billOldDate.equals(billDate)) {
                                                                // The day and month totals lose the old amount on its side and gain the new one
                                                                val oldAmount = BigDecimal(userAccountBook.billAmount)
                                                                val newAmount = BigDecimal(findViewById<TextView>(R.id.tv_amount).text.toString())
                                                                // For example, an old expense of 30 changed to an
                                                                // income of 50 gives oldIncome 0 and newIncome 50.
                                                                // Day and month income rise by 50 and expenditure
                                                                // falls by 30 - 0 + (50 - 50) = 30. A change that
                                                                // keeps the type only shifts one side by the
                                                                // difference.
                                                                val oldIncome = if (userAccountBook.billTypeName == "收入") oldAmount else BigDecimal.ZERO
                                                                val newIncome = if (billType == 1) newAmount else BigDecimal.ZERO
                                                                dailyBillDetail.incomeAmount = BigDecimal(dailyBillDetail.incomeAmount).subtract(oldIncome).add(newIncome).toString()
                                                                dailyBillDetail.expenditureAmount = BigDecimal(dailyBillDetail.expenditureAmount).subtract(oldAmount.subtract(oldIncome)).add(newAmount.subtract(newIncome)).toString()
                                                                homeBillBean.totalIncomeAmount = BigDecimal(homeBillBean.totalIncomeAmount).subtract(oldIncome).add(newIncome).toString()
                                                                homeBillBean.totalExpenditureAmount = BigDecimal(homeBillBean.totalExpenditureAmount).subtract(oldAmount.subtract(oldIncome)).add(newAmount.subtract(newIncome)).toString()
                                                                // The type label is taken from billType, because
                                                                // later deletes and edits pick which total to reduce
                                                                // by billTypeName.
                                                                userAccountBook.billTypeName = if (billType == 1) "收入" else "支出"
                                                                userAccountBook.billAmount =
                                                                    BigDecimal(
                                                                        findViewById<TextView>(R.id.tv_amount).text.toString()
                                                                    ).toString()
                                                                // This branch runs only when the date did not
                                                                // change, so the bill stays in its day and only its
                                                                // fields are replaced.
                                                                userAccountBook.billDate = billDate as String
                                                                userAccountBook.billName =
                                                                    billName.toString()
                                                                userAccountBook.billType = billType
                                                                userAccountBook.remarks =
                                                                    findViewById<ContainsEmojiEditText>(R.id.et_remarks).text.toString()
                                                                isFound = true
                                                            } else {
                                                                //删除当前项
                                                                //计算总支出总收入
                                                                if (userAccountBook.billTypeName == "收入") {
                                                                    // When the date changed, the bill is taken out of
                                                                    // its old day. The stored amount is subtracted from
                                                                    // the side its billTypeName names, on both the day
                                                                    // and the month.
                                                                    dailyBillDetail.run {
                                                                        incomeAmount =
                                                                            BigDecimal(this.incomeAmount).subtract(
                                                                                BigDecimal(
                                                                                    userAccountBook.billAmount
                                                                                )
                                                                            ).toString()
                                                                    }
                                                                    homeBillBean.run {
                                                                        totalIncomeAmount =
                                                                            BigDecimal(this.totalIncomeAmount).subtract(
                                                                                BigDecimal(
                                                                                    userAccountBook.billAmount
                                                                                )
                                                                            ).toString()
                                                                    }
                                                                } else {
                                                                    dailyBillDetail.run {
                                                                        expenditureAmount =
                                                                            BigDecimal(this.expenditureAmount).subtract(
                                                                                BigDecimal(
                                                                                    userAccountBook.billAmount
                                                                                )
                                                                            ).toString()
                                                                    }
                                                                    homeBillBean.run {
                                                                        totalExpenditureAmount =
                                                                            BigDecimal(this.totalExpenditureAmount).subtract(
                                                                                BigDecimal(
                                                                                    userAccountBook.billAmount
                                                                                )
                                                                            ).toString()
                                                                    }
                                                                }
                                                                // Removing from the list being iterated is followed
                                                                // at once by the break below, so iteration never
                                                                // continues over the changed list. A day left with
                                                                // no bills is removed from its month as well.
                                                                userAccountBooks.remove(userAccountBook)
                                                                if (userAccountBooks.size == 0) {
                                                                    dailyBillDetailList.remove(
                                                                        dailyBillDetail
                                                                    )
                                                                }
                                                                // Marks that the bill was removed and must be added
                                                                // again under its new date after the search ends.
                                                                isCompleteFound =
                                                                    true
                                                            }
                                                            //标记找到
                                                            isFound = true
                                                            break
                                                        }
                                                    }
                                                    // Stops the day loop right after its list may have
                                                    // shrunk. isFound keeps the month loop from matching
                                                    // again.
                                                    if (isCompleteFound) {
                                                        break
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // The moved bill is added again in the month of the new date.
                                    // appendMonthBillDate gives it new day and bill ids and stores
                                    // them in dailyBillId and billId, which the result below
                                    // reports.
                                    if (isCompleteFound) {
                                        var isCurrentNewMonth = false
                                        var newHomeBillBean: HomeBillBean? = null
                                        for (e in selDataList) {
                                            if (e.date == selMonthFormat) {
                                                newHomeBillBean = e.homeBillBean
                                                appendMonthBillDate(newHomeBillBean!!)
                                                isCurrentNewMonth = true
                                            }
                                        }
                                        //当前月份新的账单没有找到
                                        if (!isCurrentNewMonth) {
                                            val newLocalBillInfo = LocalBillInfo()
                                            newLocalBillInfo.date = selMonthFormat
                                            val newHomeBillBean = HomeBillBean()
                                            //创建数据对象
                                            appendMonthBillDate(newHomeBillBean)
                                            newLocalBillInfo.homeBillBean = newHomeBillBean
                                            // Same ascending month insertion as the create path,
                                            // used when the new date falls in a month not yet
                                            // stored.
                                            if (selDataList.size > 0) {
                                                var compare = false
                                                var index = 0
                                                for (e in selDataList) {
                                                    val date = e.date
                                                    compare = compareMonth(selMonthFormat, date)
                                                    if (compare) {
                                                        break
                                                    }
                                                    index++
                                                }
                                                if (compare) {
                                                    selDataList.add(index, newLocalBillInfo)
                                                } else {
                                                    selDataList.add(newLocalBillInfo)
                                                }
                                            } else {
                                                selDataList.add(newLocalBillInfo)
                                            }
                                        }
                                    }
                                    // Drops a month whose day list became empty, for example when
                                    // the moved bill was its only one. The break is needed because
                                    // the list is changed inside a for-each, so at most one empty
                                    // month is removed per save. Months with a null day list are
                                    // skipped.
                                    for (e in selDataList) {
                                        if (e.homeBillBean!!.dailyBillDetailList == null) {
                                            continue
                                        } else if (e.homeBillBean!!.dailyBillDetailList!!.size <= 0) {
                                            selDataList.remove(e)
                                            break
                                        }
                                    }
                                    SharedPreUtils.getInstance()
                                        .setDataList("billInfoList", selDataList)
                                    // billId here may be the new id given by appendMonthBillDate,
                                    // not the one the screen was opened with.
                                    val singleBillBean = SingleBillBean()
                                    singleBillBean.run {
                                        billAmount =
                                            BigDecimal(findViewById<TextView>(R.id.tv_amount).text.toString())
                                        billDate = this@AppendBillEasyActivity.billDate
                                        billName = this@AppendBillEasyActivity.billName
                                        billType = this@AppendBillEasyActivity.billType
                                        remarks =
                                            findViewById<ContainsEmojiEditText>(R.id.et_remarks).text.toString()
                                        id = this@AppendBillEasyActivity.billId
                                    }
                                    showMessage("修改成功")
                                    // The edited bill is returned with result code 100, the same
                                    // as the online edit path, with the day and month it is now in.
                                    intent.putExtra("singleBillBean", singleBillBean)
                                    intent.putExtra("dailyBillId", dailyBillId)
                                    intent.putExtra("chooseMonth", selMonthFormat)
                                    setResult(100, intent)
                                    finish()
                                }
                            }
                        }
                    }
                } else {
                    // Reached for any zero or negative amount. Nothing is saved and the form stays
                    // as it is.
                    showMessage("输入金额必须大于0~")
                }
            }
        }

        // Backspace removes the last character. A lone "0" stays "0", and removing the only other
        // character also gives "0". For example, "12.5" becomes "12." and "5" becomes "0".
        findViewById<RelativeLayout>(R.id.rl_clear).setOnClickListener {
            val orgAmount = findViewById<TextView>(R.id.tv_amount).text.toString()
            if (orgAmount.length == 1 && orgAmount == "0") {
                findViewById<TextView>(R.id.tv_amount).text = "0"
            } else {
                val newAmount = orgAmount.substring(0, orgAmount.length - 1)
                if (newAmount.isEmpty()) {
                    findViewById<TextView>(R.id.tv_amount).text = "0"
                } else {
                    findViewById<TextView>(R.id.tv_amount).text = newAmount
                }
            }
            // This checks the text after the deletion, past a leading sign. If it has no operator, no
            // expression is pending and the key returns to "完成".
            val rest = findViewById<TextView>(R.id.tv_amount).text.drop(1)
            if (!rest.contains("+") && !rest.contains("-")) {
                findViewById<TextView>(R.id.tv_finish).text = "完成"
            }
            // Above 19 characters the amount shrinks to 15 sp, and otherwise it uses 18 sp.
            // appendNumber applies the same rule after each digit.
            if (findViewById<TextView>(R.id.tv_amount).text.length > 19) {
                findViewById<TextView>(R.id.tv_amount).textSize = 15F
            } else {
                findViewById<TextView>(R.id.tv_amount).textSize = 18F
            }
        }
    }

    /**
     * 创建账单（成功后跳转到首页）
     */
    private fun createdBill(bean: SingleBillBean) {
        // The coroutine runs on the main dispatcher in its own scope, not tied to the activity.
        // That is why the job is stored and cancelled in onDestroy. The response is handled on the
        // main thread, where it touches the dialog and finishes the screen.
        createBillJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val response =
                    EasyRetrofitClient(1).service.saveSingleBill(bean)
                dismissProgressDialog()
                // Only code 200 counts as success. A FromLoginMsg(1) is posted to EventBus
                // subscribers and the screen closes without a result.
                if (response.code == 200) {
                    EventBus.getDefault().post(FromLoginMsg(1))
                    finish()
                } else {
                    // A failure code is first checked as an expired login, which leads to the
                    // login screen. Any other code shows the server message and keeps the form for
                    // another try.
                    if (checkLoginExpired(response.code, response.message)) {
                        toLogin(this@AppendBillEasyActivity)
                    } else {
                        showMessage(response.message)
                    }
                }
            } catch (e: CancellationException) {
                // CancellationException is a subclass of Exception, so it must be caught and
                // rethrown before the general handler. Otherwise a cancel from onDestroy would be
                // shown as an error.
                throw e
            } catch (e: Exception) {
                // Any other failure, such as a network or parse error, closes the dialog and shows
                // the exception text.
                dismissProgressDialog()
                showMessage(e.toString())
            }
        }
    }

    /**
     * 编辑账单（成功后跳转到首页）
     */
    private fun editBill(bean: SingleBillBean) {
        // Same flow as createdBill, but a success returns the sent bean with result code 100
        // instead of posting an event.
        editBillJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val response =
                    EasyRetrofitClient(1).service.putBillDetails(bean)
                dismissProgressDialog()
                if (response.code == 200) {
                    showMessage("修改成功")
                    // The launching intent is reused as the result data, so the caller also gets
                    // back every extra it sent.
                    intent.putExtra("singleBillBean", bean)
                    setResult(100, intent)
                    finish()
                } else {
                    if (checkLoginExpired(response.code, response.message)) {
                        toLogin(this@AppendBillEasyActivity)
                    } else {
                        showMessage(response.message)
                    }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                dismissProgressDialog()
                showMessage(e.toString())
            }
        }
    }

    // 点击追加账单后追加到本月账单
    fun appendMonthBillDate(homeBillBean: HomeBillBean) {
        // Merges the current form into homeBillBean in place: month totals first, then either an
        // existing day for billDate or a new day, then a new bill under it. The caller must
        // persist the list afterwards. billName and billDate must be non-null, and the amount text
        // must parse as BigDecimal.
        if (billType == 1) {
            //计算总收入
            homeBillBean.run {
                totalIncomeAmount =
                    BigDecimal(totalIncomeAmount).add(BigDecimal(findViewById<TextView>(R.id.tv_amount).text.toString()))
                        .toString()
            }
        } else {
            homeBillBean.run {
                totalExpenditureAmount =
                    BigDecimal(totalExpenditureAmount).add(BigDecimal(findViewById<TextView>(R.id.tv_amount).text.toString()))
                        .toString()
            }
        }
        // billDate parts [Y, M, D] become the label "M月D日" with zero padding kept, so days are
        // matched by exact text. Each HomeBillBean holds one month, so month and day are enough.
        val selDate = billDate!!.split("-")
        val tempDate =
            "${selDate[1]}月${selDate[2]}日"
        //选中日期
        val date = DateUtil.strToDate(billDate!!, "yyyy-MM-dd")
        val calendar = Calendar.getInstance()
        calendar.time = date
        val week = toWeek(date)
        // A missing day list starts as a new list and is attached to homeBillBean at the end of
        // whichever branch runs.
        val dailyBillDetailList =
            homeBillBean.dailyBillDetailList ?: mutableListOf()
        var isNewDate = true
        // A day whose label matches gets the amount on its side and a new bill appended.
        for (item in dailyBillDetailList) {
            if (tempDate == item.billDate) {
                isNewDate = false
                //该天已经存在账单，直接添加即可
                //计算不同天中的总收入和总支出
                if (billType == 1) {
                    //计算总收入
                    item.run {
                        incomeAmount = BigDecimal(incomeAmount).add(
                            BigDecimal(findViewById<TextView>(R.id.tv_amount).text.toString())
                        ).toString()
                    }
                } else {
                    item.run {
                        expenditureAmount = BigDecimal(expenditureAmount).add(
                            BigDecimal(findViewById<TextView>(R.id.tv_amount).text.toString())
                        ).toString()
                    }
                }
                val userAccountBooks = item.userAccountBooks ?: mutableListOf()
                //创建当条账单记录
                val userAccountBook = HomeBillBean.DailyBillDetail.UserAccountBook()
                userAccountBook.remarks = findViewById<ContainsEmojiEditText>(R.id.et_remarks).text.toString()
                userAccountBook.billType = billType
                userAccountBook.billName = billName!!
                if (billType == 1) {
                    userAccountBook.billTypeName = "收入"
                } else {
                    userAccountBook.billTypeName = "支出"
                }
                userAccountBook.billDate = billDate!!
                // The new id is one more than the highest id in that day. Bills 1, 2 and 5 give 6,
                // and an empty day gives 1. Ids are unique only within their day.
                userAccountBook.id = (userAccountBooks.maxOfOrNull { it.id } ?: 0L) + 1
                userAccountBook.dailyBillId = item.id
                userAccountBook.billAmount =
                    findViewById<TextView>(R.id.tv_amount).text.toString()
                userAccountBooks.add(userAccountBook)
                // Overwriting billId and dailyBillId lets the offline edit path report where a
                // moved bill now lives.
                billId = userAccountBook.id
                dailyBillId = item.id
                item.userAccountBooks = userAccountBooks
                homeBillBean.dailyBillDetailList = dailyBillDetailList
            }
        }
        // No day matched, so a day is built with this bill's amount as its only total.
        if (isNewDate) {
            //该天账单不存在，重新创建
            val dailyBillDetail = HomeBillBean.DailyBillDetail()
            //计算不同天中的总收入和总支出
            if (billType == 1) {
                //计算总收入
                dailyBillDetail.run {
                    incomeAmount = BigDecimal(incomeAmount).add(BigDecimal(findViewById<TextView>(R.id.tv_amount).text.toString())).toString()
                }
            } else {
                dailyBillDetail.run {
                    expenditureAmount = BigDecimal(expenditureAmount).add(BigDecimal(findViewById<TextView>(R.id.tv_amount).text.toString())).toString()
                }
            }
            //创建当前日期的记录
            dailyBillDetail.billDate = tempDate
            dailyBillDetail.weekFlag = week
            // The day id is one more than the highest day id in this month, or 1 for an empty
            // month.
            dailyBillDetail.id = (dailyBillDetailList.maxOfOrNull { it.id } ?: 0L) + 1
            val userAccountBooks =
                dailyBillDetail.userAccountBooks ?: mutableListOf()
            //创建当条账单记录
            val userAccountBook = HomeBillBean.DailyBillDetail.UserAccountBook()
            userAccountBook.remarks = findViewById<ContainsEmojiEditText>(R.id.et_remarks).text.toString()
            userAccountBook.billType = billType
            userAccountBook.billName = billName!!
            if (billType == 1) {
                userAccountBook.billTypeName = "收入"
            } else {
                userAccountBook.billTypeName = "支出"
            }
            userAccountBook.billDate = billDate!!
            // The new day's bill list starts empty unless DailyBillDetail provides one, so the id
            // is counted from its size.
            userAccountBook.id = (userAccountBooks.size + 1).toLong()
            userAccountBook.dailyBillId = dailyBillDetail.id
            userAccountBook.billAmount = findViewById<TextView>(R.id.tv_amount).text.toString()
            userAccountBooks.add(userAccountBook)
            billId = userAccountBook.id
            dailyBillId = dailyBillDetail.id
            dailyBillDetail.userAccountBooks = userAccountBooks
            //判断日期，插入到第一条不晚于所选日期的记录之前
            if (dailyBillDetailList.size > 0) {
                var isLess = false
                var index = 0
                for (item in dailyBillDetailList) {
                    val userBooks = item.userAccountBooks!!
                    val date = userBooks[0].billDate
                    isLess = compareDate(billDate!!, date)
                    if (!isLess) {
                        break
                    }
                    index++
                }
                // Both branches insert at index. When the selected date is earlier than every
                // stored day, index equals the size and the day lands at the end.
                if (isLess) {
                    dailyBillDetailList.add(index, dailyBillDetail)
                } else {
                    dailyBillDetailList.add(index, dailyBillDetail)
                }
            } else {
                dailyBillDetailList.add(dailyBillDetail)
            }
            homeBillBean.dailyBillDetailList = dailyBillDetailList
        }
    }

    /**
     * Sets the default expense form dated today, then, if the intent asks for edit mode, fills it
     * from extras. billOldDate keeps the original date for the offline same-day test.
     */
    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, findViewById(R.id.rl_title))
        // While the remarks panel is visible, the soft keyboard and the keypad in ll_bottom take
        // turns. Showing the keyboard hides the keypad and shows the remarks cursor, and hiding it
        // does the reverse.
        AndroidBugInputBoxAndSoftKeyboard.assistActivity(
            this@AppendBillEasyActivity,
            true,
            object : AndroidBugInputBoxAndSoftKeyboard.OnChangeListener {
                override fun showChange(isShowKeyboard: Boolean) {
                    if (findViewById<LinearLayout>(R.id.ll_append_bill_info).visibility == View.VISIBLE) {
                        if (isShowKeyboard) {
                            findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.GONE
                            findViewById<ContainsEmojiEditText>(R.id.et_remarks).isCursorVisible =
                                true
                        } else {
                            findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.VISIBLE
                            findViewById<ContainsEmojiEditText>(R.id.et_remarks).isCursorVisible =
                                false
                        }
                    }
                }
            })
        // The screen height in pixels is read from the default display and later used for the
        // half-screen scrolls.
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        screenHeight = dm.heightPixels
        //默认选中“支出”
        findViewById<View>(R.id.view_expend).visibility = View.VISIBLE
        findViewById<View>(R.id.view_income).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.tv_expend).typeface = Typeface.DEFAULT_BOLD
        findViewById<TextView>(R.id.tv_income).typeface = Typeface.DEFAULT
        findViewById<MultiLineRadioGroup>(R.id.mrg_expend).visibility = View.VISIBLE
        findViewById<MultiLineRadioGroup>(R.id.mrg_income).visibility = View.GONE
        //初始化时隐藏类型选择
        findViewById<LinearLayout>(R.id.ll_append_bill_info).visibility = View.GONE
        //初始时间
        val instance = Calendar.getInstance()
        val dfs = SimpleDateFormat("yyyy-MM-dd")
        findViewById<TextView>(R.id.tv_time).text = dfs.format(instance.time)
        billDate = dfs.format(instance.time)

        //是否是编辑页面
        isAppend = intent.getIntExtra("isAppend", 1)
        //修改时初始化的数据
        billId = intent.getLongExtra("billId", 0L)
        billDateId = intent.getLongExtra("billDateId", 0L)
        // Edit mode prefills amount, date, remarks, type and category from extras. The category
        // button is chosen by reversing the listener tables.
        if (isAppend == 2) {
            //修改账单员数据初始化
            val selMonth = intent.getStringExtra("chooseMonth")
            if (selMonth != null) {
                chooseMonth = selMonth
            }
            billName = intent.getStringExtra("billName")
            findViewById<TextView>(R.id.tv_amount).text =
                intent.getStringExtra("billAmount")
            // The original date is stored apart from billDate, which the picker may change. The
            // offline edit compares the two to decide between an in-place update and a move.
            billOldDate = intent.getStringExtra("billDate")
            billDate = billOldDate
            findViewById<TextView>(R.id.tv_time).text = billDate
            findViewById<ContainsEmojiEditText>(R.id.et_remarks).setText(
                intent.getStringExtra(
                    "remarks"
                )
            )
            // Only the exact text 支出 selects the expense side. Any other value, including a
            // missing extra, falls to the income branch.
            val billTypeName = intent.getStringExtra("billTypeName")
            //获取id
            dailyBillId = intent.getLongExtra("dailyBillId", 0)
            if (billTypeName.equals("支出")) {
                //默认选中“支出”
                billType = 2
                findViewById<View>(R.id.view_expend).visibility = View.VISIBLE
                findViewById<View>(R.id.view_income).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tv_expend).typeface = Typeface.DEFAULT_BOLD
                findViewById<TextView>(R.id.tv_income).typeface = Typeface.DEFAULT
                findViewById<MultiLineRadioGroup>(R.id.mrg_expend).visibility = View.VISIBLE
                findViewById<MultiLineRadioGroup>(R.id.mrg_income).visibility = View.GONE
                //设置修改账单状态
                val selRadioButton = when (billName) {
                    "餐饮" -> R.id.rb_food
                    "购物" -> R.id.rb_buy_goods
                    "服饰" -> R.id.rb_clothing
                    "美容" -> R.id.rb_lip_gloss
                    "住房" -> R.id.rb_rental_housing
                    "交通" -> R.id.rb_take_taxi
                    "通讯" -> R.id.rb_telephone_bill
                    "亲友" -> {
                        // Names from lower rows scroll the grid. scrollToShow goes to the bottom,
                        // while some others scroll down by half the screen height after 300 ms.
                        scrollToShow()
                        R.id.rb_friend
                    }
                    "孩子" -> R.id.rb_baby
                    "居家" -> R.id.rb_home
                    "零食" -> R.id.rb_eat_something
                    "水果" -> R.id.rb_fruit
                    "蔬菜" -> R.id.rb_vegetables
                    "日用" -> R.id.rb_daily
                    "汽车" -> {
                        scrollToShow()
                        R.id.rb_car
                    }
                    "烟酒" -> {
                        // scrollBy moves relative to the current position after a 300 ms delay,
                        // unlike the absolute scrollTo used by the check listener.
                        findViewById<ScrollView>(R.id.scroll).postDelayed(
                            {
                                findViewById<ScrollView>(R.id.scroll).scrollBy(
                                    0,
                                    screenHeight / 2
                                )
                            }, 300
                        )
                        R.id.rb_tobacco_and_wine
                    }
                    "娱乐" -> R.id.rb_fun
                    "社交" -> {
                        findViewById<ScrollView>(R.id.scroll).postDelayed(
                            {
                                findViewById<ScrollView>(R.id.scroll).scrollBy(
                                    0,
                                    screenHeight / 2
                                )
                            }, 300
                        )
                        R.id.rb_social
                    }
                    "运动" -> R.id.rb_sport
                    "其他" -> {
                        scrollToShow()
                        // Returns the same raw value the expense listener matches for 其他. The
                        // listener then maps it back to that name if it fires.
                        2131231249
                    }
                    "维修" -> {
                        scrollToShow()
                        R.id.rb_maintenance
                    }
                    "礼物" -> {
                        scrollToShow()
                        R.id.rb_gift
                    }
                    "礼金" -> {
                        scrollToShow()
                        R.id.rb_gift_cash
                    }
                    "旅行" -> {
                        findViewById<ScrollView>(R.id.scroll).postDelayed(
                            {
                                findViewById<ScrollView>(R.id.scroll).scrollBy(
                                    0,
                                    screenHeight / 2
                                )
                            }, 300
                        )
                        R.id.rb_travel
                    }
                    "学习" -> {
                        scrollToShow()
                        R.id.rb_study
                    }
                    "宠物" -> {
                        scrollToShow()
                        R.id.rb_pet
                    }
                    "数码" -> {
                        findViewById<ScrollView>(R.id.scroll).postDelayed(
                            {
                                findViewById<ScrollView>(R.id.scroll).scrollBy(
                                    0,
                                    screenHeight / 2
                                )
                            }, 300
                        )
                        R.id.rb_digital
                    }
                    "医疗" -> {
                        scrollToShow()
                        R.id.rb_medical_care
                    }
                    "捐赠" -> {
                        scrollToShow()
                        R.id.rb_charitable
                    }
                    "快递" -> {
                        scrollToShow()
                        R.id.rb_express
                    }
                    "书籍" -> {
                        scrollToShow()
                        R.id.rb_book
                    }
                    "彩票" -> {
                        scrollToShow()
                        R.id.rb_lottery
                    }
                    "办公" -> {
                        scrollToShow()
                        2131231244
                    }
                    "长辈" -> R.id.rb_elders
                    else -> R.id.rb_food
                }
                // A stored name missing from the table above falls back to rb_food. The chosen
                // button is checked, remembered in chooseCheckedId and set as the group's checked
                // id, as a user check would do.
                findViewById<RadioButton>(selRadioButton).isChecked = true
                chooseCheckedId = selRadioButton
                //设置选中
                findViewById<MultiLineRadioGroup>(R.id.mrg_expend).setMCheckedId(selRadioButton)
            } else {
                //默认选中“收入”
                billType = 1
                findViewById<View>(R.id.view_expend).visibility = View.INVISIBLE
                findViewById<View>(R.id.view_income).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_expend).typeface = Typeface.DEFAULT
                findViewById<TextView>(R.id.tv_income).typeface = Typeface.DEFAULT_BOLD
                findViewById<MultiLineRadioGroup>(R.id.mrg_expend).visibility = View.GONE
                findViewById<MultiLineRadioGroup>(R.id.mrg_income).visibility = View.VISIBLE
                //设置修改账单状态
                val selRadioButton = when (billName) {
                    "工资" -> R.id.rb_salary
                    "礼金" -> R.id.rb_gift_money
                    "理财" -> R.id.rb_finance
                    "其他" -> R.id.rb_other
                    "兼职" -> R.id.rb_wages
                    else -> R.id.rb_salary
                }
                findViewById<RadioButton>(selRadioButton).isChecked = true
                chooseCheckedId = selRadioButton
                findViewById<MultiLineRadioGroup>(R.id.mrg_income).setMCheckedId(selRadioButton)


            }
            // In edit mode the remarks and date panel is visible from the start, and the keyboard
            // listener is active at once.
            findViewById<LinearLayout>(R.id.ll_append_bill_info).visibility = View.VISIBLE
        }
    }

    /**
     * Posting defers the scroll until the calling handler has returned. By then the check listener
     * has already set the panel visible. fullScroll with FOCUS_DOWN moves to the bottom of the
     * content.
     */
    fun scrollToShow() {
        findViewById<ScrollView>(R.id.scroll).post {
            findViewById<ScrollView>(R.id.scroll).fullScroll(ScrollView.FOCUS_DOWN)
        }
    }

    /**
     * Either job may be null if nothing was submitted. Cancelling stops a pending request from
     * dismissing dialogs or finishing a destroyed screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        createBillJob?.cancel()
        editBillJob?.cancel()
    }

    //弹出时间选择器
    private fun showChooseTime() {
        // The picker always opens on today, not on the billDate already in the form.
        val selectedDate = Calendar.getInstance()
        val startDate = Calendar.getInstance()
        // Calendar months are zero-based, so 0 is January for both bounds of the selectable range.
        startDate.set(1900, 0, 1)
        val endDate = Calendar.getInstance()
        endDate.set(2100, 0, 1)

        //选中日期后更新账单时间
        val timeSelectListener = object : OnTimeSelectListener {
            // The chosen date is written to the label and to billDate in yyyy-MM-dd, the shape the
            // offline month key and day label need.
            override fun onTimeSelect(date: Date?, v: View?) {
                val dfs = SimpleDateFormat("yyyy-MM-dd")
                findViewById<TextView>(R.id.tv_time).text = dfs.format(date)
                billDate = dfs.format(date)
                MobclickAgent.onEvent(this@AppendBillEasyActivity, "appendBillDate")
            }
        }

        //时间选择器
        val options = PickerOptions(PickerOptions.TYPE_PICKER_TIME)
        options.context = this
        options.timeSelectListener = timeSelectListener
        // Only year, month and day wheels are shown. The hour, minute and second flags are false
        // and their labels are empty.
        options.type = booleanArrayOf(true, true, true, false, false, false)
        options.textContentCancel = "取消"
        options.textContentConfirm = "确定"
        options.textSizeContent = 20
        options.textSizeTitle = 20
        options.textContentTitle = "选择日期"
        options.cancelable = false
        options.cyclic = false
        options.bgColorTitle = resources.getColor(2131034229)
        options.textColorTitle = resources.getColor(2131034163)
        options.textColorConfirm = resources.getColor(2131034163)
        options.textColorCancel = resources.getColor(2131034163)
        options.bgColorWheel = resources.getColor(2131034229)
        options.date = selectedDate
        options.startDate = startDate
        options.endDate = endDate
        options.label_year = "年"
        options.label_month = "月"
        options.label_day = "日"
        options.label_hours = ""
        options.label_minutes = ""
        options.label_seconds = ""
        options.isCenterLabel = false
        options.isDialog = false
        TimePickerView(options).show()
    }

    /**
     * 计算金额
     */
    fun calculateNumber() {
        // Evaluates "[−]A op B" with one + or −. A leading "-" is stripped and put back on A,
        // empty parts count as zero, and the result is rounded to two places. For example,
        // "12.5+3" gives "15.50", "-3-2" gives "-5.00" and "5+" gives "5.00".
        var d = 0.0
        val orgAmount = findViewById<TextView>(R.id.tv_amount).text.toString()
        val first = if (orgAmount.isNotEmpty()) orgAmount.substring(0, 1) else ""
        if (first == "-") {
            val formatAmount = orgAmount.substring(1, orgAmount.length)
            if (formatAmount.contains("+")) {
                //开始计算
                val realAmount = formatAmount.split("+")
                // An empty first part, which only happens after a bare leading sign, is treated as
                // negative zero.
                val first1 = BigDecimal("-0.0")
                val bigDecimalFirstNum = if (realAmount[0] == "") first1 else BigDecimal("-${realAmount[0]}")
                val bigDecimalLastNum =
                    if (realAmount[1] == "") BigDecimal("0.0") else BigDecimal(realAmount[1])
                // The exact BigDecimal sum is turned into a double here. The two-place rounding at
                // the end brings back inputs that have at most two decimals.
                d = bigDecimalFirstNum.add(bigDecimalLastNum).toDouble()
            }
            if (formatAmount.contains("-")) {
                //开始计算
                val realAmount = formatAmount.split("-")
                val first1 = BigDecimal("-0.0")
                val bigDecimalFirstNum = if (realAmount[0] == "") first1 else BigDecimal("-${realAmount[0]}")
                val bigDecimalLastNum = if (realAmount[1] == "") BigDecimal(0.0) else BigDecimal(realAmount[1])
                d = bigDecimalFirstNum.subtract(bigDecimalLastNum).toDouble()
            }

        } else {
            // Without a leading sign, the first "+" or "-" splits the text into two operands.
            if (orgAmount.contains("+")) {
                //开始计算
                val realAmount = orgAmount.split("+")
                val first1 = BigDecimal("0.0")
                val bigDecimalFirstNum = if (realAmount[0] == "") first1 else BigDecimal(realAmount[0])
                val bigDecimalLastNum =
                    if (realAmount[1] == "") BigDecimal("0.0") else BigDecimal(realAmount[1])
                d = bigDecimalFirstNum.add(bigDecimalLastNum).toDouble()
            }
            if (orgAmount.contains("-")) {
                //开始计算
                val realAmount = orgAmount.split("-")
                val first1 = BigDecimal("0.0")
                val bigDecimalFirstNum = if (realAmount[0] == "") first1 else BigDecimal(realAmount[0])
                val bigDecimalLastNum = if (realAmount[1] == "") BigDecimal(0.0) else BigDecimal(realAmount[1])
                d = bigDecimalFirstNum.subtract(bigDecimalLastNum).toDouble()
            }
        }
        //上面计算的结果赋值给控件
        val bigDecimal = BigDecimal(d).setScale(2, BigDecimal.ROUND_HALF_UP)
        findViewById<TextView>(R.id.tv_amount).run {
            text = "$bigDecimal"
        }
    }

    /**
     * 比较日期大小
     * nowDate 当前选择的时间
     * compareDate 循环得出的时间
     */
    fun compareDate(nowDate: String, compareDate: String): Boolean {
        // Returns true only when nowDate is strictly earlier than compareDate at day precision, so
        // the same day gives false. Both strings must match yyyy-MM-dd, or parse throws
        // ParseException.
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        //本次选择的时间
        val time = sdf.parse(nowDate)
        //循环中的时间
        val time1 = sdf.parse(compareDate)
        val result = time.before(time1)
        return result
    }

    fun compareMonth(nowDate: String, compareDate: String): Boolean {
        // Same test as compareDate at month precision. It is true only when nowDate's month is
        // strictly earlier, so the same month gives false.
        val sdf = SimpleDateFormat("yyyy-MM")
        //本次选择的时间
        val time = sdf.parse(nowDate)
        //循环中的时间
        val time1 = sdf.parse(compareDate)
        val result = time.before(time1)
        return result
    }

    /**
     * 键盘输入数字拼接
     */
    fun appendNumber(number: String) {
        // Appends one digit while keeping each operand to at most 8 integer digits and 2 decimals,
        // and keeping a leading zero from being followed by another digit. It works on the part
        // after the last operator, or on the whole text when there is none, and handles a leading
        // minus sign.
        var orgAmount = findViewById<TextView>(R.id.tv_amount).text.toString()
        // A lone "0" counts as empty, so the first digit replaces it. "0" followed by 7 gives "7",
        // never "07".
        if(orgAmount == "0"){
            orgAmount = ""
        }
        val first = if (orgAmount.isNotEmpty()) orgAmount.substring(0, 1) else ""
        // A negative first operand has its sign stripped, is checked by the same rules as a
        // positive one, and gets "-" put back on every write.
        if (first == "-") {
            //处理负号
            val featureMinusLeft =
                orgAmount.substring(1, orgAmount.length)
            //说明是计算金额
            if (featureMinusLeft.contains("+")) {
                //只识别加减号计算，所以按照加号进行分割,然后根据". " 进行分割
                val lastString = featureMinusLeft.split("+")
                //判断是否包含小数点
                if (lastString[1].contains(".")) {
                    val finalLastStr = lastString[1].split(".")
                    // Two decimals is the limit. "-3+1.2" followed by 5 gives "-3+1.25", and a
                    // further digit is ignored.
                    if (finalLastStr[1].length < 2) {
                        findViewById<TextView>(R.id.tv_amount).text =
                            "-${featureMinusLeft}${number}"
                    }
                } else {
                    if (lastString[1].isNotEmpty()) {
                        val first1 = lastString[1].substring(0, 1)
                        // A second operand that is only "0" has that zero replaced by a non-zero
                        // digit. "-3+0" followed by 4 gives "-3+4", and another 0 is ignored.
                        if (first1 == "0") {
                            if (number != "0" && lastString[1].length < 8) {
                                val s = featureMinusLeft.substring(
                                    0,
                                    featureMinusLeft.length - 1
                                )
                                findViewById<TextView>(R.id.tv_amount).text =
                                    "-${s}${number}"
                            }
                        } else {
                            if (lastString[1].length < 8) {
                                findViewById<TextView>(R.id.tv_amount).text =
                                    "-${featureMinusLeft}${number}"
                            }
                        }
                    } else {
                        if (lastString[1].length < 8) {
                            findViewById<TextView>(R.id.tv_amount).text =
                                "-${featureMinusLeft}${number}"
                        }
                    }

                }
            } else if (featureMinusLeft.contains("-")) {
                //只识别加减号计算，所以按照减号进行分割,然后根据". " 进行分割
                val lastString = featureMinusLeft.split("-")
                //判断是否包含小数点
                if (lastString[1].contains(".")) {
                    val finalLastStr = lastString[1].split(".")
                    if (finalLastStr[1].length < 2) {
                        findViewById<TextView>(R.id.tv_amount).text =
                            "-${featureMinusLeft}${number}"
                    }
                } else {
                    if (lastString[1].isNotEmpty()) {
                        val first1 = lastString[1].substring(0, 1)
                        if (first1 == "0") {
                            if (number != "0" && lastString[1].length < 8) {
                                val s = featureMinusLeft.substring(
                                    0,
                                    featureMinusLeft.length - 1
                                )
                                findViewById<TextView>(R.id.tv_amount).text =
                                    "-${s}${number}"
                            }
                        } else {
                            if (lastString[1].length < 8) {
                                findViewById<TextView>(R.id.tv_amount).text =
                                    "-${featureMinusLeft}${number}"
                            }
                        }
                    } else {
                        if (lastString[1].length < 8) {
                            findViewById<TextView>(R.id.tv_amount).text =
                                "-${featureMinusLeft}${number}"
                        }
                    }

                }
            } else {
                // No operator after the sign: "-3.5" can take one more decimal, and "-1234567" can
                // take one more digit.
                if (featureMinusLeft.contains(".")) {
                    //判断小数位数
                    val split = featureMinusLeft.split(".")
                    if (split[1].length < 2) {
                        findViewById<TextView>(R.id.tv_amount).text =
                            "-${featureMinusLeft}${number}"
                    }
                } else {
                    if (featureMinusLeft.length < 8) {
                        //初始加法，加入小数点未输入
                        findViewById<TextView>(R.id.tv_amount).text =
                            "-${featureMinusLeft}${number}"
                    }

                }
            }
        } else {
            // The text has a dot, but it may belong only to the first operand. The second operand
            // is then checked on its own.
            if (orgAmount.contains(".")) {
                if (orgAmount.contains("+")) {
                    //只识别加减号计算，所以按照加号进行分割,然后根据". " 进行分割
                    val lastString = orgAmount.split("+")
                    //判断是否包含小数点
                    if (lastString[1].contains(".")) {
                        // The dot is in the second operand, so only its decimals are limited.
                        // "1+2.5" followed by 0 gives "1+2.50".
                        val finalLastStr = lastString[1].split(".")
                        if (finalLastStr[1].length < 2) {
                            findViewById<TextView>(R.id.tv_amount).text =
                                "${orgAmount}${number}"
                        }
                    } else {
                        if (lastString[1].isNotEmpty()) {
                            val first1 = lastString[1].substring(0, 1)
                            if (first1 == "0") {
                                if (number != "0" && lastString[1].length < 8) {
                                    val s = orgAmount.substring(
                                        0,
                                        orgAmount.length - 1
                                    )
                                    findViewById<TextView>(R.id.tv_amount).text =
                                        "${s}${number}"
                                }
                            } else if (lastString[1].length < 8) {
                                findViewById<TextView>(R.id.tv_amount).text =
                                    "${orgAmount}${number}"
                            }
                        } else {
                            if (lastString[1].length < 8) {
                                findViewById<TextView>(R.id.tv_amount).text =
                                    "${orgAmount}${number}"
                            }
                        }

                    }
                } else if (orgAmount.contains("-")) {
                    //只识别加减号计算，所以按照减号进行分割,然后根据". " 进行分割
                    val lastString = orgAmount.split("-")
                    //判断是否包含小数点
                    if (lastString[1].contains(".")) {
                        val finalLastStr = lastString[1].split(".")
                        if (finalLastStr[1].length < 2) {
                            findViewById<TextView>(R.id.tv_amount).text =
                                "${orgAmount}${number}"
                        }
                    } else {
                        if (lastString[1].isNotEmpty()) {
                            val first1 = lastString[1].substring(0, 1)
                            if (first1 == "0") {
                                if (number != "0" && lastString[1].length < 8) {
                                    val s = orgAmount.substring(
                                        0,
                                        orgAmount.length - 1
                                    )
                                    findViewById<TextView>(R.id.tv_amount).text =
                                        "${s}${number}"
                                }
                            } else {
                                if (lastString[1].length < 8) {
                                    findViewById<TextView>(R.id.tv_amount).text =
                                        "${orgAmount}${number}"
                                }
                            }
                        } else {
                            if (lastString[1].length < 8) {
                                findViewById<TextView>(R.id.tv_amount).text =
                                    "${orgAmount}${number}"
                            }
                        }

                    }
                } else {
                    //判断小数位数
                    val split = orgAmount.split(".")
                    // No operator: the dot belongs to the single operand. "12.3" followed by 4
                    // gives "12.34", and more digits are ignored.
                    if (split[1].length < 2) {
                        findViewById<TextView>(R.id.tv_amount).text =
                            "${orgAmount}${number}"
                    }
                }
            } else {
                //判断是否加法计算
                if (orgAmount.contains("+")) {
                    //只识别加减号计算，所以按照加号进行分割,然后根据". " 进行分割
                    val lastString = orgAmount.split("+")
                    if (lastString[1].isNotEmpty()) {
                        val first1 = lastString[1].substring(0, 1)
                        if (first1 == "0") {
                            // "5+0" followed by 7 drops the zero and gives "5+7". Pressing 0 again
                            // on "5+0" changes nothing.
                            if (number != "0" && lastString[1].length < 8) {
                                val s = orgAmount.substring(
                                    0,
                                    orgAmount.length - 1
                                )
                                findViewById<TextView>(R.id.tv_amount).text =
                                    "${s}${number}"
                            }
                        } else {
                            if (lastString[1].length < 8) {
                                findViewById<TextView>(R.id.tv_amount).text =
                                    "${orgAmount}${number}"
                            }
                        }
                    } else {
                        if (lastString[1].length < 8) {
                            findViewById<TextView>(R.id.tv_amount).text =
                                "${orgAmount}${number}"
                        }
                    }

                } else if (orgAmount.contains("-")) {
                    //只识别加减号计算，所以按照减号进行分割,然后根据". " 进行分割
                    val lastString = orgAmount.split("-")
                    if (lastString[1].isNotEmpty()) {
                        val first1 = lastString[1].substring(0, 1)
                        if (first1 == "0") {
                            if (number != "0" && lastString[1].length < 8) {
                                val s = orgAmount.substring(
                                    0,
                                    orgAmount.length - 1
                                )
                                findViewById<TextView>(R.id.tv_amount).text =
                                    "${s}${number}"
                            }
                        } else {
                            if (lastString[1].length < 8) {
                                findViewById<TextView>(R.id.tv_amount).text =
                                    "${orgAmount}${number}"
                            }
                        }
                    } else {
                        if (lastString[1].length < 8) {
                            findViewById<TextView>(R.id.tv_amount).text =
                                "${orgAmount}${number}"
                        }
                    }
                } else {
                    // The plain integer grows while it has fewer than 8 digits. "1234567" followed
                    // by 8 gives "12345678", and further digits are ignored.
                    if (orgAmount.length < 8) {
                        //初始加法，加入小数点未输入
                        findViewById<TextView>(R.id.tv_amount).text =
                            "${orgAmount}${number}"
                    }
                }
            }

        }
        // The display size follows length after each digit, using the same 19-character threshold
        // as backspace.
        if (findViewById<TextView>(R.id.tv_amount).text.length > 19) {
            findViewById<TextView>(R.id.tv_amount).textSize = 15F
        } else {
            findViewById<TextView>(R.id.tv_amount).textSize = 18F
        }
    }

    /**
     * 小数点按钮
     */
    fun dotInput() {
        // Adds at most one dot per operand. An empty operand after an operator gets "0." instead
        // of a bare dot, and a lone "0" becomes "0.".
        val orgAmount = findViewById<TextView>(R.id.tv_amount).text.toString()
        if (orgAmount == "0") {
            findViewById<TextView>(R.id.tv_amount).text = "0."

        } else {
            // A dot already exists, so one can be added only to a second operand that has none. A
            // single operand with a dot, such as "1.5", is left unchanged.
            if (orgAmount.contains(".")) {
                if (orgAmount.contains("+")) {
                    val lastString = orgAmount.split("+")
                    val last = lastString[lastString.size - 1]
                    if (!last.contains(".")) {
                        // "1.5+" followed by a dot gives "1.5+0.", and "1.5+3" gives "1.5+3.".
                        if (last == "") {
                            findViewById<TextView>(R.id.tv_amount).text = "${orgAmount}0."
                        } else {
                            findViewById<TextView>(R.id.tv_amount).text = "${orgAmount}."
                        }
                    }
                } else if (orgAmount.contains("-")) {
                    val lastString = orgAmount.split("-")
                    val last = lastString[lastString.size - 1]
                    if (!last.contains(".")) {
                        if (last == "") {
                            findViewById<TextView>(R.id.tv_amount).text = "${orgAmount}0."
                        } else {
                            findViewById<TextView>(R.id.tv_amount).text = "${orgAmount}."
                        }
                    }
                }
            } else {
                // No dot yet, so a second operand after "+" takes one, as in "12+" giving "12+0.".
                if (orgAmount.contains("+")) {
                    val lastString = orgAmount.split("+")
                    val last = lastString[lastString.size - 1]
                    if (!last.contains(".")) {
                        if (last == "") {
                            findViewById<TextView>(R.id.tv_amount).text = "${orgAmount}0."
                        } else {
                            findViewById<TextView>(R.id.tv_amount).text = "${orgAmount}."
                        }
                    }
                } else if (orgAmount.contains("-")) {
                    // Splitting "-5" on "-" gives an empty first part and "5" last, so a negative
                    // single operand gets "-5.". A trailing "-" gets "0.".
                    val lastString = orgAmount.split("-")
                    if (lastString[lastString.size - 1] == "") {
                        findViewById<TextView>(R.id.tv_amount).text = "${orgAmount}0."
                    } else {
                        findViewById<TextView>(R.id.tv_amount).text = "${orgAmount}."
                    }
                } else {
                    // A plain integer such as "12" becomes "12.".
                    findViewById<TextView>(R.id.tv_amount).text = "${orgAmount}."
                }
            }
        }
    }


    /**
     * 获取当前日期是星期几
     *
     * @param date 需要判断的日期
     * @return 判断结果
     */
    fun toWeek(date: Date): String {
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. Subtracting 1 indexes
        // this array, which starts at 星期日, so a Monday gives index 1 and 星期一.
        var weekArray = arrayListOf<String>("星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六")
        var calendar = Calendar.getInstance()
        calendar.time = date
        var dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1
        // Keeps the index from going below zero before the array is read.
        if (dayOfWeek < 0) {
            dayOfWeek = 0
        }
        return weekArray[dayOfWeek]
    }
}
