/*
 * Binds BillTimeBean.InfoBean items to rows showing indexName, and marks only the row whose
 * adapter position equals selectedPosition with a visible line view and bold text.
 */
package app.accounting.adapter

import android.graphics.Typeface
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytaria.all.accounting.R
import com.cytaria.all.accounting.bean.BillTimeBean

class BillTimeAdapter:BaseQuickAdapter<Any, BaseViewHolder>(R.layout.accounting_item_gv_mothed){
    /**
     * Starts at 0, so the first row is marked. After changing it, the old and new rows must be
     * rebound for the mark to move.
     */
    var selectedPosition = 0

    override fun convert(holder: BaseViewHolder, item: Any) {
        item as BillTimeBean.InfoBean
        val line = holder.getView<View>(R.id.view_line)
        val tvName = holder.getView<TextView>(R.id.tv_itemdate)
        tvName.text = item.indexName
        if (selectedPosition == holder.adapterPosition) {
            line.visibility = View.VISIBLE
            tvName.typeface = Typeface.DEFAULT_BOLD
        } else {
            // INVISIBLE keeps the line's space, so marked and unmarked rows stay the same height.
            line.visibility = View.INVISIBLE
            tvName.typeface = Typeface.DEFAULT
        }

    }
}
