/*
 * Renders the home bill list as date sections: header rows show a day's date, weekday flag and
 * nonzero income and expense totals, and item rows show one bill's category, remark, signed amount
 * and icon. The library's section adapter sends header entries to convertHeader with the header
 * layout and all other entries to convert with the item layout. Item rows read only
 * userAccountBook and header rows only dailyBillDetail, so each HomeSection must fill the field
 * its row kind uses.
 */
package app.accounting.adapter

import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytaria.all.accounting.R
import com.cytaria.all.accounting.ui.home.HomeSection
import java.math.BigDecimal

class HomeBillSectionAdapter(data: MutableList<HomeSection>) : BaseSectionQuickAdapter<HomeSection, BaseViewHolder>(
    R.layout.layout_item_section_header,
    R.layout.layout_item_section,
    data
) {
    /**
     * Needs a non-null userAccountBook: the remark check tolerates null, but the amount line uses
     * !!, which throws NullPointerException for a section without one.
     */
    override fun convert(holder: BaseViewHolder, item: HomeSection) {
        val userAccountBook = item.userAccountBook

        holder.getView<TextView>(R.id.tv_item_name).text = userAccountBook?.billName

        val bookName = holder.getView<TextView>(R.id.tv_book_name)
        // The remark is hidden for both a null and an empty value, so a recycled row does not keep
        // showing an earlier row's remark.
        if (userAccountBook?.remarks != null && userAccountBook.remarks != "") {
            bookName.isVisible = true
            bookName.text = userAccountBook.remarks
        } else {
            bookName.isVisible = false
        }

        // Only a billTypeName exactly equal to 支出 gets a leading minus; the amount passes through
        // its string form into BigDecimal, so 12.5 shows as -12.5 for an expense and 12.5
        // otherwise.
        holder.getView<TextView>(R.id.tv_type_money).text =
            if (userAccountBook!!.billTypeName == "支出")
                "-${BigDecimal(userAccountBook.billAmount.toString())}"
            else
                "${BigDecimal(userAccountBook.billAmount.toString())}"

        val ivType = holder.getView<ImageView>(R.id.iv_type)
        // The category name picks the icon; 礼金 and 其他 also split on expense versus income, and any
        // unlisted name falls back to the income variant of the other icon.
        val id = when (userAccountBook.billName) {
            "办公" -> R.drawable.ic_bill_office
            "餐饮" -> R.drawable.ic_bill_catering
            "长辈" -> R.drawable.ic_bill_elder
            "宠物" -> R.drawable.ic_bill_pet
            "交通" -> R.drawable.ic_bill_go_out
            "购物" -> R.drawable.ic_bill_shopping
            "社交" -> R.drawable.ic_bill_social
            "数码" -> R.drawable.ic_bill_digital
            "通讯" -> R.drawable.ic_bill_communication
            "工资" -> R.drawable.ic_bill_wages
            "兼职" -> R.drawable.ic_bill_part_time_job
            "学习" -> R.drawable.ic_bill_study
            "理财" -> R.drawable.ic_bill_manage
            "礼金" -> if (userAccountBook.billTypeName == "支出") R.drawable.ic_bill_humanity else R.drawable.ic_bill_humanity_income
            "美容" -> R.drawable.ic_bill_beauty
            "旅行" -> R.drawable.ic_bill_travel
            "礼物" -> R.drawable.ic_bill_gift
            "运动" -> R.drawable.ic_bill_sports
            "书籍" -> R.drawable.ic_bill_book
            "居家" -> R.drawable.ic_bill_live
            "蔬菜" -> R.drawable.ic_bill_vegetable
            "快递" -> R.drawable.ic_bill_fee
            "零食" -> R.drawable.ic_bill_snacks
            "亲友" -> R.drawable.ic_bill_relatives
            "水果" -> R.drawable.ic_bill_fruit
            "维修" -> R.drawable.ic_bill_fix
            "住房" -> R.drawable.ic_bill_room
            "孩子" -> R.drawable.ic_bill_kids
            "娱乐" -> R.drawable.ic_bill_entertainment
            "彩票" -> R.drawable.ic_bill_lottery
            "日用" -> R.drawable.ic_bill_day
            "其他" -> if (userAccountBook.billTypeName == "支出") R.drawable.ic_bill_other else R.drawable.ic_bill_other_income
            "服饰" -> R.drawable.ic_bill_suit
            "汽车" -> R.drawable.ic_bill_car
            "烟酒" -> R.drawable.ic_bill_wine
            "医疗" -> 2131493029
            "捐赠" -> 2131492950
            else -> R.drawable.ic_bill_other_income
        }
        // Glide loads the chosen drawable id into the icon view through the adapter's context,
        // replacing what a recycled row showed.
        Glide.with(context)
            .load(id)
            .into(ivType)

        // Registering the click id on each bind repeats the same id. The caller sets no child-click
        // listener, so no row binds one for R.id.ll and taps open the bill through the item click.
        addChildClickViewIds(R.id.ll)
    }

    /**
     * Fills a section header from dailyBillDetail; date and weekday are written as given.
     */
    override fun convertHeader(helper: BaseViewHolder, item: HomeSection) {
        val dailyBillDetail = item.dailyBillDetail

        helper.getView<TextView>(R.id.tv_date)
            .text = dailyBillDetail?.billDate

        helper.getView<TextView>(R.id.tv_week)
            .text = dailyBillDetail?.weekFlag

        val incomeAmount =  helper.getView<TextView>(R.id.tv_income)
        // A total is hidden only when its string form is exactly 0, 0.0 or 0.00; for 35.5 the
        // label reads 收入：35.5.
        if (dailyBillDetail?.incomeAmount.toString()!="0.00" && dailyBillDetail?.incomeAmount.toString()!="0"&& dailyBillDetail?.incomeAmount.toString()!="0.0"){
            incomeAmount.isVisible=true
            incomeAmount.text = "收入：${dailyBillDetail?.incomeAmount.toString()}"
        }else{
            incomeAmount.isVisible=false
        }

        val expenditureAmount =  helper.getView<TextView>(R.id.tv_expend)
        // Expense total follows the same zero-string rule, labelled 支出 without a minus sign.
        if (dailyBillDetail?.expenditureAmount.toString()!="0.00" && dailyBillDetail?.expenditureAmount.toString()!="0"&& dailyBillDetail?.expenditureAmount.toString()!="0.0"){
            expenditureAmount.isVisible=true
            expenditureAmount.text = "支出：${dailyBillDetail?.expenditureAmount.toString()}"
        }else{
            expenditureAmount.isVisible=false
        }

    }

}
