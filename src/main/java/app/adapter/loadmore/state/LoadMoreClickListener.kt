/*
 * Makes a click call onRetry on the given LoadMoreHelper only when its status is Fail or Complete.
 * Loading, End or a null status ignore the click.
 */
package app.adapter.loadmore.state

import android.view.View
import com.chad.library.adapter.base.loadmore.LoadMoreStatus

class LoadMoreClickListener(val state: LoadMoreHelper):View.OnClickListener {

    override fun onClick(v: View?) {
        when(state.status){
            LoadMoreStatus.Fail -> state.onRetry()
            LoadMoreStatus.Complete -> state.onRetry()
            else -> {}
        }
    }
}
