/*
 * Keeps the current load-more status, null at first, and the LoadMoreViewController that shows it.
 * LoadMoreClickListener reads status to decide whether a click calls onRetry.
 */
package app.adapter.loadmore.state

import app.adapter.loadmore.view.LoadMoreViewController
import com.chad.library.adapter.base.loadmore.LoadMoreStatus

open class LoadMoreHelper{

    var status: LoadMoreStatus? = null
    var viewController: LoadMoreViewController? = null


    fun onRetry(){
        throw NullPointerException()
    }

    fun resetStatus(){
        throw NullPointerException()
    }

}
