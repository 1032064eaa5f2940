/*
 * Binds SingleBillBean rows: name, amount, date, an icon and a ProgressBar filled by the bill's
 * share of maxAmount. convert maps billName to two hard-coded resource ids, one for the icon
 * background and one for the progress drawable, and mode switches that pair for two names.
 * maxAmount is the divisor for every row, so it has to be set before binding and must not be zero.
 * An amount above it gives a percentage over 100.
 */
package app.accounting.adapter

import android.widget.ProgressBar
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytaria.all.accounting.R
import com.cytaria.all.accounting.bean.SingleBillBean
import java.math.BigDecimal

/**
 * mode is compared only against 2, and only in two branches.
 */
class SingleBillAdapter(var mode:Int):BaseQuickAdapter<Any, BaseViewHolder>(R.layout.accounting_item_billaylong){
    /**
     * Defaults to 1, so without an update each row shows its amount times 100 as the percentage,
     * e.g. an amount of 0.42 shows 42%.
     */
    var maxAmount: BigDecimal = BigDecimal("1")

    override fun convert(holder: BaseViewHolder, item: Any) {
        item as SingleBillBean
        holder.setText(R.id.tv_itemtype, item.billName)
            .setText(R.id.tv_itemmoney, item.billAmount.toString())
        val pg = holder.getView<ProgressBar>(R.id.pg_money)
        val type = item.billName
        // These defaults stay when a branch leaves a value untouched. One-line branches set only
        // iconId and keep this drawable, and names not listed keep this icon.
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
            "医疗" ->
                iconId = 2131493029
            "办公" -> {
                iconId = 2131492903
                progressDrawable = 2131165409
            }
            "孩子" ->
                iconId = 2131492937
            "学习" -> {
                iconId = 2131493025
                progressDrawable = 2131165412
            }
            "宠物" -> {
                iconId = 2131492912
                progressDrawable = 2131165410
            }
            "运动" ->
                iconId = 2131493027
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
                // With mode 2 this name gets a different icon and drawable pair than in any other
                // mode.
                if (mode == 2){
                    iconId = 2131492917
                    progressDrawable = 2131165407
                }else{
                    iconId = 2131492939
                    progressDrawable = 2131165410
                }
            }
            "维修" ->
                iconId = 2131493023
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
                // In mode 2 the icon stays at the default set above, and only the drawable
                // changes.
                if (mode == 2){
                    progressDrawable = 2131165408
                }else{
                    iconId = 2131492941
                    progressDrawable = 2131165411
                }

            }
            else ->
                progressDrawable = 2131165407

        }
        holder.setBackgroundResource(R.id.iv_itemtype, iconId)
        // 设置进度
        val percent = item.billAmount!!.divide(maxAmount, 2, BigDecimal.ROUND_HALF_UP).multiply(BigDecimal("100"))
        // Splitting the string at the dot keeps the whole part, "31.00" -> "31", which the label
        // uses.
        val per = percent.toString().split(".")


        pg.progress = per[0].toInt()
        // 完成进度
        pg.progress = percent.toInt()
        // The drawable id is resolved through the adapter's context on every bind, so a recycled
        // row never keeps a previous row's drawable.
        pg.progressDrawable = context.resources.getDrawable(progressDrawable)
        holder.setText(R.id.tv_itemdate, item.billDate)
            .setText(R.id.tv_itemtime, per[0] + "%")

    }
}
