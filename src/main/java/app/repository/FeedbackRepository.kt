/*
 * Repository that submits feedback through the remote data source and returns a ResultData.
 */
package app.repository

import app.remote.datasource.FeedbackCoroutine
import app.remote.datasource.RemoteDataSource
import com.cytaria.all.accounting.bean.FeedbackBean
import com.cytaria.all.accounting.bean.base.ResultData
import com.cytaria.all.accounting.util.safeApiCall

class FeedbackRepository(private val feedbackRemoteDataSource: RemoteDataSource) {
    /**
     * Builds a FeedbackCoroutine for this bean and lets safeApiCall run it.
     */
    suspend fun feedback(bean: FeedbackBean): ResultData<String> =
        safeApiCall(FeedbackCoroutine(feedbackRemoteDataSource, bean))
}
