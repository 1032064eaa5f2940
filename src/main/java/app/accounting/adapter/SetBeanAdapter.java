/*
 * Binds Setbean items for a BaseQuickAdapter list. It passes layout id 0 with no initial data, and
 * convert binds nothing.
 */
package app.accounting.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.cytaria.all.accounting.bean.Setbean;

public class SetBeanAdapter extends BaseQuickAdapter<Setbean, BaseViewHolder> {
    protected SetBeanAdapter() {
        super(0,null);
    }

    @Override
    protected void convert(BaseViewHolder holder, Setbean item) {
    }
}
