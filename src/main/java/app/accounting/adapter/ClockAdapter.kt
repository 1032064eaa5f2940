/*
 * Binds each ClockBean's time string into the tv_clock_time view of an item_clock row, while the
 * library handles row inflation, recycling and list storage.
 */
package app.accounting.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.cytaria.all.accounting.R
import com.cytaria.all.accounting.bean.ClockBean

class ClockAdapter : BaseQuickAdapter<ClockBean, BaseViewHolder>(R.layout.item_clock) {

    override fun convert(holder: BaseViewHolder, item: ClockBean) {
        holder.getView<TextView>(R.id.tv_clock_time).text = item.time
    }

}
