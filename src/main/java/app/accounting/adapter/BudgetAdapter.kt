/*
 * Binds BudgetBean items to budget cards: the amounts and name as text, a CirclePgBar ring, a
 * balance text and an icon chosen by budgetName. convert picks one of two layouts per item from
 * overspendingFlag, hiding one container and showing the other. The normal layout parses the
 * balance percentage string into a whole number for both the ring and its label. Taps on
 * tv_budget_set reach the adapter's child-click listener.
 */
package app.accounting.adapter

import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytaria.all.accounting.R
import com.cytaria.all.accounting.bean.BudgetBean
import com.cytaria.all.accounting.view.CirclePgBar

class BudgetAdapter:BaseQuickAdapter<Any, BaseViewHolder>(R.layout.item_budget_bill){

    init {
        // Registering the id routes taps on that view to the listener set with
        // setOnItemChildClickListener; without it the adapter does not report those clicks.
        addChildClickViewIds(R.id.tv_budget_set)
    }


    override fun convert(holder: BaseViewHolder, item: Any) {
        item as BudgetBean
        holder.setText(R.id.tv_moneyall, item.budgetAmount.toString())
            .setText(R.id.tv_lmyused, item.expendAmount.toString())
            .setText(R.id.tv_itemtype, item.budgetName)

        val include = holder.getView<LinearLayout>(R.id.include)
        val noData = holder.getView<TextView>(R.id.cl_no_data)
        val circlePgBar = holder.getView<CirclePgBar>(R.id.cpb_demo)
        val balanceText = holder.getView<TextView>(R.id.tv_leftmoney)

        // Only an explicit true takes this branch. False and null both fall to the normal layout,
        // which then needs a non-null percentage string.
        if (item.overspendingFlag == true) {
            include.visibility = View.GONE
            noData.visibility = View.VISIBLE
            // An overspent budget always shows a full ring, whatever the amounts are.
            circlePgBar.setProgress(100, true)
            balanceText.text = item.budgetBalanceAmount.toString()
            val themeRed = Color.parseColor("#FF763E")
            balanceText.setTextColor(themeRed)
        } else {
            val percentage = item.budgetBalancePercentage
            include.visibility = View.VISIBLE
            noData.visibility = View.GONE
            // Stays 0 when the percentage string is empty, which gives an empty ring and a "0%"
            // label.
            var pro = 0

            // The whole part of the percentage fills the ring: "45.6%" and "45%" both give 45.
            if (percentage!!.isNotEmpty()) {
                val parts = item.budgetBalancePercentage!!.split(".")
                // Only the text before the first dot is kept, and a trailing '%' is cut so toInt
                // gets digits, e.g. "80%" -> "80%" -> "80" -> 80. Any other non-numeric text makes
                // toInt throw.
                pro = if (parts[0].contains("%")) {
                    parts[0].substring(0, parts[0].length - 1).toInt()
                } else {
                    parts[0].toInt()
                }
            }
            balanceText.text = item.budgetBalanceAmount.toString()
            val themeBlack = Color.parseColor("#383838")
            balanceText.setTextColor(themeBlack)
            circlePgBar.setProgress(pro, false)
            holder.setText(R.id.tv_percentage, "$pro%")
        }

        // Names not listed fall to the else id. The chosen id becomes the background of the icon
        // view.
        val iconId = when (item.budgetName) {
            "亲友" -> 2131492992
            "书籍" -> 2131493010
            "住房" -> 2131493038
            "交通" -> 2131492948
            "其他" -> 2131492919
            "办公" -> 2131492903
            "兼职" -> 2131492944
            "医疗" -> 2131493029
            "娱乐" -> 2131493033
            "学习" -> 2131493025
            "孩子" -> 2131492937
            "居家" -> 2131492946
            "宠物" -> 2131492912
            "工资" -> 2131492927
            "彩票" -> 2131492910
            "快递" -> 2131492952
            "捐赠" -> 2131492950
            "数码" -> 2131493014
            "日用" -> 2131492995
            "旅行" -> 2131492963
            "服饰" -> 2131492923
            "水果" -> 2131493005
            "汽车" -> 2131492989
            "烟酒" -> 2131493031
            "理财" -> 2131492954
            "社交" -> 2131493012
            "礼物" -> 2131492961
            "礼金" -> 2131492917
            "维修" -> 2131493023
            "美容" -> 2131492970
            "蔬菜" -> 2131492998
            "购物" -> 2131492925
            "运动" -> 2131493027
            "通讯" -> 2131493016
            "长辈" -> 2131493036
            "零食" -> 2131492959
            "餐饮" -> 2131492914
            else -> 2131492941
        }

        holder.setBackgroundResource(R.id.iv_itemtype, iconId)
    }

}
