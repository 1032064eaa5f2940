/*
 * Wraps one feedback submission as a suspend function object, so invoking it later runs
 * RemoteDataSource.requestFeedback with the stored bean.
 */
package app.remote.datasource

import com.cytaria.all.accounting.bean.FeedbackBean
import com.cytaria.all.accounting.bean.base.ResultData

class FeedbackCoroutine(
    private val dataSource: RemoteDataSource,
    private val bean: FeedbackBean
) : suspend () -> ResultData<String> {

    override suspend fun invoke(): ResultData<String> {
        return dataSource.requestFeedback(bean)
    }
}
