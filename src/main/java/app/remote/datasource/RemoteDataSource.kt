/*
 * Sends login, SMS and feedback requests, each through a new EasyRetrofitClient, and turns every
 * response into ResultData. A response code of 200 yields Success with the response data. Any
 * other code yields an Error wrapping an IOException that carries the server message. For login
 * and SMS, that message is also shown as a toast posted to the UI thread.
 */
package app.remote.datasource

import com.cytaria.all.accounting.api.EasyRetrofitClient
import com.cytaria.all.accounting.bean.FeedbackBean
import com.cytaria.all.accounting.bean.UserBean
import com.cytaria.all.accounting.bean.base.ResultData
import com.cytaria.all.accounting.util.SPUtils
import com.cytaria.all.accounting.util.ThreadUtils
import com.cytaria.all.accounting.util.safeApiCall
import java.io.IOException

class RemoteDataSource {

    suspend fun requestLogin(map: Map<String, Any>): ResultData<UserBean> {
        // The token is collected here but this map is not passed to the login call
        val deviceRecord: MutableMap<String, String> = LinkedHashMap()
        val token = SPUtils.getInstance().getString("token", "")
        deviceRecord["token"] = token

        val result = EasyRetrofitClient(1).service.login(map)
        // Only code 200 counts as success; for example, a 201 takes the error branch and shows a
        // toast.
        if (result.code == 200) {
            return ResultData.Success(result.data)
        } else {
            showToast(result.message)
            return ResultData.Error(IOException("Failed to login" + result.message))
        }
    }



    suspend fun requestSMS(map: Map<String, Any>): ResultData<Any> {
        val result = EasyRetrofitClient(1).service.getSMS(map)
        if (result.code == 200) {
            showToast("短信发送成功")
            return ResultData.Success(result.data)
        } else {
            showToast(result.message)
            return ResultData.Error(IOException("Failed to sms" + result.message))
        }
    }

    /**
     * Sends an SMS code now (the SmsCoroutine request run through safeApiCall).
     */
    suspend fun getSmsCoroutine(map: Map<String, Any>): ResultData<Any> =
        safeApiCall(SmsCoroutine(this, map))

    suspend fun requestFeedback(bean: FeedbackBean): ResultData<String> {
        val result = EasyRetrofitClient(1).service.getFeedResult(bean)
        if (result.code == 200) {
            return ResultData.Success(result.data)
        } else {
            // Unlike login and SMS, a failed feedback request shows no toast, so callers see only
            // the Error.
            return ResultData.Error(IOException("Failed to get feedback" + result.message))
        }
    }


    /**
     * Wraps the message in a ToastTask and queues it with ThreadUtils.runOnUiThread, because Toast
     * has to run on the UI thread.
     */
    fun showToast(message: String) {
        ThreadUtils.runOnUiThread(ToastTask(message))
    }
}
