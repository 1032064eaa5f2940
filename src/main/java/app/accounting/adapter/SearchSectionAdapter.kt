/*
 * Binds grouped search results: header rows from search_header show a day's date, week flag and
 * any non-zero income and expenditure totals, and bill rows from search_bill show name, remarks,
 * signed amount and a category icon. BaseSectionQuickAdapter routes each SearchSection to
 * convertHeader or convert. A header reads its data through searchBillBean, and a bill row reads
 * it through userAccountBook. Header and bill rows share no state beyond the adapter's data list.
 */
package app.accounting.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytaria.all.accounting.R
import com.cytaria.all.accounting.bean.SearchBillBean
import com.cytaria.all.accounting.ui.home.SearchSection

/**
 * data goes straight to the base adapter, which holds the list together with the two layouts in
 * the super call: the first for headers, the second for bills.
 */
class SearchSectionAdapter(
    data: MutableList<SearchSection>
) : BaseSectionQuickAdapter<SearchSection, BaseViewHolder>(R.layout.search_header, R.layout.search_bill, data) {

    override fun convertHeader(
        helper: BaseViewHolder,
        item: SearchSection
    ) {
        val bill: SearchBillBean? = item.searchBillBean

        helper.getView<TextView>(R.id.item_saracb_head_tv).text = bill?.billDate
        helper.getView<TextView>(R.id.item_saracb_weekflag_tv).text = bill?.weekFlag


        //设置收入
        val incomeTV: TextView = helper.getView(R.id.item_saracb_income_tv)
        // The total is compared as text, so it is hidden only when toString yields exactly "0",
        // "0.0" or "0.00". For example, 0.000 stays visible, and 12.5 shows as 收入：12.5.
        val incomeStr: String = bill?.incomeAmount.toString()
        if (TextUtils.equals(incomeStr, "0.00") || TextUtils.equals(incomeStr, "0")
            || TextUtils.equals(incomeStr, "0.0")
        ) {
            // GONE collapses the space. The else branch must set VISIBLE again because a recycled
            // holder keeps the visibility left by an earlier header.
            incomeTV.visibility = View.GONE
        } else {
            incomeTV.visibility = View.VISIBLE
            incomeTV.text = "收入：$incomeStr"
        }

        //设置支出
        val expendTV: TextView = helper.getView(R.id.item_saracb_expend_tv)
        // Same rule as income: an expenditure of 0.0 hides the view, while 35.00 shows 支出：35.00.
        val expendStr: String = bill?.expenditureAmount.toString()
        if (TextUtils.equals(expendStr, "0.00") || TextUtils.equals(expendStr, "0")
            || TextUtils.equals(expendStr, "0.0")
        ) {
            expendTV.visibility = View.GONE
        } else {
            expendTV.visibility = View.VISIBLE
            expendTV.text = "支出：$expendStr"
        }
    }

    override fun convert(
        holder: BaseViewHolder,
        item: SearchSection
    ) {
        val bill = item.userAccountBook

        val nameTV: TextView = holder.getView(R.id.item_sab_name_tv)
        nameTV.text = bill?.billName


        //备注
        val remarksTV: TextView = holder.getView(R.id.item_sab_remarks_tv)
        val remarksStr: String? = bill?.remarks
        // Null and empty remarks both hide the view, but a remark made only of spaces is not empty
        // and is shown.
        if (remarksStr == null || TextUtils.equals(remarksStr, "")) {
            remarksTV.visibility = View.GONE
        } else {
            remarksTV.visibility = View.VISIBLE
            remarksTV.text = remarksStr
        }

        val billAmountTV: TextView = holder.getView(R.id.item_sab_amount_tv)
        // Only bills whose type name is 支出 get a leading minus, so an expense of 20 reads -20 and
        // every other type shows the amount unsigned.
        if (bill!!.billTypeName.equals("支出")) {
            billAmountTV.text = "-${bill.billAmount}"
        } else {
            billAmountTV.text = "${bill.billAmount}"
        }

        val iconIV: ImageView = holder.getView(R.id.item_sab_icon_iv)
        // The icon is picked by bill name. 其他 and 礼金 also check the type so that expense and
        // income get different images, and any name not listed falls back to qita_income.
        Glide.with(context).load(
            when (bill.billName) {
                "亲友" -> R.mipmap.qinyou
                "书籍" -> R.mipmap.shuji
                "住房" -> R.mipmap.zhufang
                "交通" -> R.mipmap.jiaotong
                "其他" -> {
                    if (bill.billTypeName.equals("支出")) {
                        R.mipmap.qita
                    }else {
                        R.mipmap.qita_income
                    }
                }
                "办公" -> R.mipmap.bangong
                "兼职" -> R.mipmap.jianzhi
                "医疗" -> R.mipmap.yiliao
                "娱乐" -> R.mipmap.yule
                "学习" -> R.mipmap.xuexi
                "孩子" -> R.mipmap.haizi
                "居家" -> R.mipmap.jujia
                "宠物" -> R.mipmap.chongwu
                "工资" -> R.mipmap.gongzi
                "彩票" -> R.mipmap.caipiao
                "快递" -> R.mipmap.kuaidi
                "捐赠" -> R.mipmap.juanzeng
                "数码" -> R.mipmap.shuma
                "日用" -> R.mipmap.riyong
                "旅行" -> R.mipmap.lvxing
                "服饰" -> R.mipmap.fushi
                "水果" -> R.mipmap.shuiguo
                "汽车" -> R.mipmap.qiche
                "烟酒" -> R.mipmap.yanjiu
                "理财" -> R.mipmap.licai
                "社交" -> R.mipmap.shejiao
                "礼物" -> R.mipmap.liwu
                "礼金" -> {
                    if (bill.billTypeName.equals("支出")) {
                        R.mipmap.liji
                    }else {
                        R.mipmap.liji_income
                    }
                }
                "维修" -> R.mipmap.weixiu
                "美容" -> R.mipmap.meirong
                "蔬菜" -> R.mipmap.shucai
                "购物" -> R.mipmap.gouwu
                "运动" -> R.mipmap.yundong
                "通讯" -> R.mipmap.tongxun
                "长辈" -> R.mipmap.changbei
                "零食" -> R.mipmap.lingshi
                "餐饮" -> R.mipmap.canyin
                else -> {
                    R.mipmap.qita_income
                }
            }
        ).into(iconIV)
        // Registers the row's root layout id for child clicks; kept after the icon load.
        addChildClickViewIds(R.id.constraintLayout)

    }
}
