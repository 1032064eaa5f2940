/*
 * Binds BillChartBean.TypeStatisticsList rows with a name, a total amount, an icon and a
 * ProgressBar filled from the item's percentage. convert uses the same name-to-resource table as
 * SingleBillAdapter: each listed billName picks an icon background id and a progress drawable id,
 * and mode changes the pair for two names. Unlike that adapter, nothing is divided here. The
 * percentage arrives already computed, and only its whole part is shown.
 */
package app.accounting.adapter

import android.widget.ProgressBar
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytaria.all.accounting.R
import com.cytaria.all.accounting.bean.BillChartBean

/**
 * mode matters only for the two branches that test it against 2.
 */
class TypeStatisticsAdapter(var mode:Int) : BaseQuickAdapter<Any, BaseViewHolder>(R.layout.accounting_item_billchart){
    override fun convert(holder: BaseViewHolder, item: Any) {
        item as BillChartBean.TypeStatisticsList
        holder.setText(R.id.tv_itemtype, item.billName).
        setText(R.id.tv_itemmoney, item.totalAmount.toString())

        val pg = holder.getView<ProgressBar>(R.id.pg_money)
        val type = item.billName
        // These defaults stay when a branch assigns only one of the two values. The one-line
        // branches keep this drawable, and names not listed keep this icon.
        var iconId = 2131492919
        var progressDrawable = 2131165414

        when (type) {
            "餐饮" -> {
                iconId = 2131492914
                progressDrawable = 2131165407
            }
            "购物" -> {
                iconId = 2131492925
                progressDrawable = 2131165409
            }
            "服饰" -> {
                iconId = 2131492923
                progressDrawable = 2131165410
            }
            "日用" -> {
                iconId = 2131492995
                progressDrawable = 2131165408
            }
            "美容" -> {
                iconId = 2131492970
                progressDrawable = 2131165407
            }
            "住房" -> {
                iconId = 2131493038
                progressDrawable = 2131165412
            }
            "交通" -> {
                iconId = 2131492948
                progressDrawable = 2131165410
            }
            "通讯" -> {
                iconId = 2131493016
                progressDrawable = 2131165409
            }
            "书籍" -> {
                iconId = 2131493010
                progressDrawable = 2131165411
            }
            "居家" -> {
                iconId = 2131492946
                progressDrawable = 2131165413
            }
            "社交" -> {
                iconId = 2131493012
                progressDrawable = 2131165409

            }
            "医疗" -> iconId = 2131493029
            "办公" -> {
                iconId = 2131492903
                progressDrawable = 2131165409
            }
            "孩子" -> iconId = 2131492937
            "学习" -> {
                iconId = 2131493025
                progressDrawable = 2131165412

            }
            "宠物" -> {
                iconId = 2131492912
                progressDrawable = 2131165410
            }
            "运动" -> iconId = 2131493027
            "快递" -> {
                iconId = 2131492952
                progressDrawable = 2131165407
            }
            "理财" -> {
                iconId = 2131492954
                progressDrawable = 2131165409
            }
            "兼职" -> {
                iconId = 2131492944
                progressDrawable = 2131165408
            }
            "礼物" -> {
                iconId = 2131492961
                progressDrawable = 2131165408
            }
            "数码" -> {
                iconId = 2131493014
                progressDrawable = 2131165408

            }
            "工资" -> {
                iconId = 2131492927
                progressDrawable = 2131165407
            }
            "亲友" -> {
                iconId = 2131492992
                progressDrawable = 2131165413
            }
            "娱乐" -> {
                iconId = 2131493033
                progressDrawable = 2131165408
            }
            "彩票" -> {
                iconId = 2131492910
                progressDrawable = 2131165412
            }
            "捐赠" -> {
                iconId = 2131492950
                progressDrawable = 2131165411
            }
            "旅行" -> {
                iconId = 2131492963
                progressDrawable = 2131165410
            }
            "水果" -> {
                iconId = 2131493005
                progressDrawable = 2131165412
            }
            "汽车" -> {
                iconId = 2131492989
                progressDrawable = 2131165413
            }
            "烟酒" -> {
                iconId = 2131493031
                progressDrawable = 2131165407
            }
            "礼金" -> {
                // Mode 2 picks a different icon and drawable pair for this name than every other
                // mode.
                if (mode == 2){
                    iconId = 2131492917
                    progressDrawable = 2131165407
                }else{
                    iconId = 2131492939
                    progressDrawable = 2131165410
                }
            }
            "维修" -> iconId = 2131493023
            "蔬菜" -> {
                iconId = 2131492998
                progressDrawable = 2131165411
            }
            "长辈" -> {
                iconId = 2131493036
                progressDrawable = 2131165411
            }
            "零食" -> {
                iconId = 2131492959
                progressDrawable = 2131165413
            }
            "其他" -> {
                // In mode 2 the icon is left at its default, and only the drawable is replaced.
                if (mode == 2){
                    progressDrawable = 2131165408
                }else{
                    iconId = 2131492941
                    progressDrawable = 2131165411
                }

            }
            else -> progressDrawable = 2131165407
        }
        holder.setBackgroundResource(R.id.iv_itemtype, iconId)
        // The whole part is taken from the value's string form. A percentage of 45.67 gives
        // "45.67", then "45", which fills both the bar and the label. The text before the dot must
        // parse as an Int, or toInt throws.
        val per = item.percentage.toString().split(".")
        pg.progress = per[0].toInt()
        holder.setText(R.id.tv_itemtime, per[0] + "%")
        // The drawable is set again on every bind, so a recycled row always gets the drawable for
        // its own name, not the one from its last item.
        pg.progressDrawable = context.resources.getDrawable(progressDrawable)
    }
}
