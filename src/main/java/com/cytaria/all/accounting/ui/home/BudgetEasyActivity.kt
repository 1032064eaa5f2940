/*
 * Loads the month's budgets from getMonthBudget into the adapter; each create, change or delete
 * goes through changeThenReload, which on code 200 reloads the whole list instead of editing the
 * adapter in place. Server errors go to showError, which sends an expired login to the login
 * screen and toasts any other message; thrown exceptions are toasted as text. The add button is
 * made visible after a successful load.
 */
package com.cytaria.all.accounting.ui.home

import android.app.AlertDialog
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.LinearLayoutManager
import app.accounting.adapter.BudgetAdapter
import app.ui.dialog.DeleteDialog
import app.ui.dialog.InputDialog
import com.cytaria.all.accounting.R
import com.cytaria.all.accounting.api.EasyApiService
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
 * The month's budgets (extra "month", "yyyy-MM"), one card each through BudgetAdapter: "设置本月预算"
 * adds one for the month's total or an expense category, a card's "设置预算" changes its amount
 * (both through InputDialog), and a long press on a card deletes it.
 */
class BudgetEasyActivity : BaseEasyActivity() {
    private val budgetAdapter = BudgetAdapter()
    private var month = ""
    /**
     * Holds the latest request coroutine so onDestroy can cancel it.
     */
    private var requestJob: Job? = null

    override fun setLayoutId(): Int {
        return R.layout.activity_budget_easy
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, rl_top)
        // Without the extra, the current month formatted by DateUtil with "yyyy-MM" is used.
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
                // The month's total and the add-bill screen's expense categories, less those budgeted.
                val grid = layoutInflater.inflate(R.layout.activity_append_bill, null).findViewById<ViewGroup>(R.id.mrg_expend)
                // Each direct child of the expense grid must be a ViewGroup or the cast throws;
                // the RadioButtons inside them give the names, "总预算" comes first, and any name
                // already on a card is left out, e.g. with "总预算" budgeted only the categories
                // remain.
                val names = (sequenceOf("总预算") + grid.children.flatMap { (it as ViewGroup).children }
                    .filterIsInstance<RadioButton>().map { it.text.toString() })
                    .filter { name -> budgetAdapter.data.none { (it as BudgetBean).budgetName == name } }.toList()
                // A picked row goes to inputAmount with no existing budget, so the save creates
                // one.
                AlertDialog.Builder(this@BudgetEasyActivity)
                    .setItems(names.toTypedArray()) { _, which -> inputAmount(null, names[which]) }
                    .show()
            }
        })
        budgetAdapter.setOnItemChildClickListener { _, _, position ->
            val budget = budgetAdapter.data[position] as BudgetBean
            // A card with a null budgetName is edited under the name "总预算".
            inputAmount(budget, budget.budgetName ?: "总预算")
        }
        budgetAdapter.setOnItemLongClickListener { _, _, position ->
            val deleteDialog = DeleteDialog(this)
            deleteDialog.listener = object : DeleteDialog.DeleteListener {
                override fun delete() {
                    // Reads the card when delete fires, using the position captured at the long
                    // press.
                    val id = (budgetAdapter.data[position] as BudgetBean).id
                    changeThenReload { it.deleteBudget(id) }
                }
            }
            deleteDialog.show()
            // Returning true consumes the long press.
            true
        }
        requestData()
    }

    private fun requestData() {
        requestJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val data = EasyRetrofitClient(1).service.getMonthBudget(month)
                if (data.code == 200) {
                    // A null data list becomes an empty one, so the adapter is cleared; the copy
                    // is a MutableList<Any>, which is why reads elsewhere cast back to BudgetBean.
                    val list: MutableList<Any> = ArrayList(data.data ?: mutableListOf())
                    budgetAdapter.setList(list)
                    tv_budget_add.visibility = View.VISIBLE
                } else {
                    showError(data)
                }
            } catch (e: Exception) {
                ToastUtils2.showToast(e.toString())
            }
        }
    }

    /** Asks for the amount; a new budget named name is made for the month, an existing one is changed. */
    private fun inputAmount(budget: BudgetBean?, name: String) {
        val dialog = InputDialog(this)
        dialog.callback = object : InputDialog.OnSureListener {
            override fun sure(text: String) {
                // Text that isn't a number, or is zero or negative, is refused with a toast and
                // nothing is saved, e.g. "0", "-5" or "abc"; "12.50" passes.
                val amount = text.toBigDecimalOrNull()
                if (amount == null || amount <= BigDecimal.ZERO) {
                    ToastUtils2.showToast("请输入预算金额")
                } else {
                    saveBudget(budget, name, amount)
                }
            }
        }
        dialog.show()
        // A Dialog's findViewById finds views only once show has created its content, hence these
        // lines come after show.
        dialog.findViewById<TextView>(R.id.tv_title).text = "设置预算金额"
        val editText = dialog.findViewById<EditText>(R.id.et_name)
        editText.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        editText.hint = "请输入预算金额"
        // Editing prefills the current amount; a new budget starts with an empty field.
        budget?.budgetAmount?.let { editText.setText(it) }
    }

    private fun saveBudget(budget: BudgetBean?, name: String, amount: BigDecimal) {
        val bean = CreateBudgetBean()
        // Null for a new budget; the existing id for a change.
        bean.id = budget?.id
        bean.budgetName = name
        // toPlainString keeps the exponent form out, e.g. 0.0000001 is sent as "0.0000001" rather
        // than "1E-7".
        bean.budgetAmount = amount.toPlainString()
        bean.yearMonthPeriod = month
        // A null budget means create (post), otherwise change (put).
        changeThenReload { if (budget == null) it.postCreateBudget(bean) else it.putBudget(bean) }
    }

    /** Sends one change to the server, then reloads the budgets. */
    private fun changeThenReload(call: suspend (EasyApiService) -> ApiResult<*>) {
        requestJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val data = call(EasyRetrofitClient(1).service)
                if (data.code == 200) {
                    // Starts a fresh load coroutine, which takes over requestJob.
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
        // An expired login leaves for the login screen instead of showing a toast.
        if (ToastUtils2.isLoginInvalid(data.code, data.message)) {
            ToastUtils2.goLogin(this)
        } else {
            ToastUtils2.showToast(data.message)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        requestJob?.cancel()
    }
}
