/*
 * Shows one bill per row with its category name, unsigned amount, reformatted date and a category
 * background image. Each bind parses the stored date text, rewrites it with slashes, then picks a
 * background drawable from the category name.
 */
package app.accounting.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytaria.all.accounting.R
import com.cytaria.all.accounting.bean.SingleBillBean
import java.text.SimpleDateFormat

class SingleBillAdapter2 : BaseQuickAdapter<SingleBillBean, BaseViewHolder>(R.layout.item_single_bill2) {

    override fun convert(holder: BaseViewHolder, item: SingleBillBean) {
        // Both formatters are built on every bind; billDate must begin in the 年/月/日 pattern or
        // parse throws ParseException, and the output keeps the same year, month and day joined by
        // slashes.
        val format = SimpleDateFormat("yyyy年MM月dd日")
        val simpleDateFormat = SimpleDateFormat("yyyy/MM/dd")
        val parse = format.parse(item.billDate)
        // The amount is written as its plain toString, with no sign for expenses.
        holder.setText(R.id.tv_type_name,item.billName)
            .setText(R.id.tv_type_money,item.billAmount.toString())
            .setText(R.id.tv_date,simpleDateFormat.format(parse))

        // Same category table as the home list, but 礼金 and 其他 test whether billTypeName contains
        // 支出 rather than equals it, and unlisted names fall back to the expense variant of the
        // other icon.
        val bgId = when (item.billName) {
            "宠物" -> R.drawable.ic_bill_pet
            "餐饮" -> R.drawable.ic_bill_catering
            "购物" -> R.drawable.ic_bill_shopping
            "工资" -> R.drawable.ic_bill_wages
            "礼金" -> if (item.billTypeName.contains("支出")) R.drawable.ic_bill_humanity else R.drawable.ic_bill_humanity_income
            "礼物" -> R.drawable.ic_bill_gift
            "美容" -> R.drawable.ic_bill_beauty
            "烟酒" -> R.drawable.ic_bill_wine
            "学习" -> R.drawable.ic_bill_study
            "住房" -> R.drawable.ic_bill_room
            "亲友" -> R.drawable.ic_bill_relatives
            "社交" -> R.drawable.ic_bill_social
            "数码" -> R.drawable.ic_bill_digital
            "娱乐" -> R.drawable.ic_bill_entertainment
            "通讯" -> R.drawable.ic_bill_communication
            "水果" -> R.drawable.ic_bill_fruit
            "旅行" -> R.drawable.ic_bill_travel
            "运动" -> R.drawable.ic_bill_sports
            "彩票" -> R.drawable.ic_bill_lottery
            "日用" -> R.drawable.ic_bill_day
            "办公" -> R.drawable.ic_bill_office
            "长辈" -> R.drawable.ic_bill_elder
            "服饰" -> R.drawable.ic_bill_suit
            "蔬菜" -> R.drawable.ic_bill_vegetable
            "交通" -> R.drawable.ic_bill_go_out
            "理财" -> R.drawable.ic_bill_manage
            "零食" -> R.drawable.ic_bill_snacks
            "其他" -> if (item.billTypeName.contains("支出")) R.drawable.ic_bill_other else R.drawable.ic_bill_other_income
            "快递" -> R.drawable.ic_bill_fee
            "书籍" -> R.drawable.ic_bill_book
            "兼职" -> R.drawable.ic_bill_part_time_job
            "汽车" -> R.drawable.ic_bill_car
            "孩子" -> R.drawable.ic_bill_kids
            "维修" -> R.drawable.ic_bill_fix
            "居家" -> R.drawable.ic_bill_live
            "医疗" -> 2131493029
            "捐赠" -> 2131492950
            else -> R.drawable.ic_bill_other
        }
        // The drawable is set directly as the riv_bg view's background instead of being loaded
        // through Glide.
        holder.setBackgroundResource(R.id.riv_bg,bgId)
    }
}
