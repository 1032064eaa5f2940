package com.cytaria.all.accounting.ui.home

import android.app.AlertDialog
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import app.accounting.adapter.BudgetAdapter
import com.cytaria.all.accounting.R
import com.cytaria.all.accounting.api.EasyRetrofitClient
import com.cytaria.all.accounting.bean.BudgetBean
import com.cytaria.all.accounting.bean.CreateBudgetBean
import com.cytaria.all.accounting.api.ApiResult
import com.cytaria.all.accounting.ui.base.BaseEasyActivity
import com.cytaria.all.accounting.util.DateUtil
import com.cytaria.all.accounting.util.RxUtils
import com.cytaria.all.accounting.util.StatusBarUtil
import common.util.ToastUtils2
import kotlinx.android.synthetic.main.activity_budget_easy.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.math.BigDecimal
import java.util.Date

/**
 * The month's budgets (extra "month", "yyyy-MM"), one card each through BudgetAdapter, and the
 * amount set or changed through "设置本月预算" or a card's "设置预算".
 */
class BudgetEasyActivity : BaseEasyActivity() {
    private val budgetAdapter = BudgetAdapter()
    private var month = ""
    private var launch: Job? = null

    override fun setLayoutId(): Int {
        return R.layout.activity_budget_easy
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, rl_top)
        month = intent.getStringExtra("month") ?: DateUtil.toLocaleString(Date(), "yyyy-MM")
        tv_title.text = month + " 预算"
        rv_budget.layoutManager = LinearLayoutManager(this)
        rv_budget.adapter = budgetAdapter
    }

    override fun initData() {
        RxUtils.doubleClick(iv_back, object : RxUtils.OnEvent {
            override fun onEventClick() {
                finish()
            }
        })
        RxUtils.doubleClick(tv_budget_add, object : RxUtils.OnEvent {
            override fun onEventClick() {
                inputAmount(null)
            }
        })
        budgetAdapter.setOnItemChildClickListener { _, _, position ->
            inputAmount(budgetAdapter.data[position] as BudgetBean)
        }
        requestData()
    }

    private fun requestData() {
        launch = CoroutineScope(Dispatchers.Main).launch {
            try {
                val data = EasyRetrofitClient(1).service.getMonthBudget(month)
                if (data.code == 200) {
                    val list: MutableList<Any> = ArrayList(data.data ?: mutableListOf())
                    budgetAdapter.setList(list)
                    tv_budget_add.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
                } else {
                    showError(data)
                }
            } catch (e: Exception) {
                ToastUtils2.showToast(e.toString())
            }
        }
    }

    /** Asks for the amount; a new budget is made for the month, an existing one is changed. */
    private fun inputAmount(budget: BudgetBean?) {
        val editText = EditText(this)
        editText.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        budget?.budgetAmount?.let { editText.setText(it) }
        AlertDialog.Builder(this)
            .setTitle("设置预算金额")
            .setView(editText)
            .setNegativeButton("取消", null)
            .setPositiveButton("确定") { _, _ ->
                val amount = editText.text.toString().toBigDecimalOrNull()
                if (amount == null || amount <= BigDecimal.ZERO) {
                    ToastUtils2.showToast("请输入预算金额")
                } else {
                    saveBudget(budget, amount)
                }
            }
            .show()
    }

    private fun saveBudget(budget: BudgetBean?, amount: BigDecimal) {
        val bean = CreateBudgetBean()
        bean.id = budget?.id
        bean.budgetName = budget?.budgetName ?: "总预算"
        bean.budgetAmount = amount.toPlainString()
        bean.yearMonthPeriod = month
        launch = CoroutineScope(Dispatchers.Main).launch {
            try {
                val service = EasyRetrofitClient(1).service
                val data = if (budget == null) service.postCreateBudget(bean) else service.putBudget(bean)
                if (data.code == 200) {
                    requestData()
                } else {
                    showError(data)
                }
            } catch (e: Exception) {
                ToastUtils2.showToast(e.toString())
            }
        }
    }

    private fun showError(data: ApiResult<*>) {
        if (ToastUtils2.isLoginInvalid(data.code, data.message)) {
            ToastUtils2.goLogin(this)
        } else {
            ToastUtils2.showToast(data.message)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        launch?.cancel()
    }
}
