/*
 * Fills one list_item_year_bill row per month, writing the month and the income, expenditure and
 * balance values as their plain toString text; the adapter starts with no data.
 */
package app.accounting.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytaria.all.accounting.R
import com.cytaria.all.accounting.bean.YearBill

class YearBillAdapter : BaseQuickAdapter<YearBill.YearBillList, BaseViewHolder>(R.layout.list_item_year_bill, null) {
    override fun convert(holder: BaseViewHolder, item: YearBill.YearBillList) {
        holder.setText(R.id.tv_month, item.month)
            .setText(R.id.tv_income, item.incomeAmount.toString())
            .setText(R.id.tv_expenses, item.expenditureAmount.toString())
            .setText(R.id.tv_balance, item.balance.toString())
    }

}
