/*
 * Requests a token with the given headers. On code 200 with data, it stores the token in SPUtils
 * and sets the UserManager user. Any exception is shown as a toast instead of being propagated.
 */
package app.user

import common.util.ToastUtils2
import com.cytaria.all.accounting.api.EasyRetrofitClient
import com.cytaria.all.accounting.util.SPUtils

class UserTokenFetcher {
    suspend fun fetch(headers: Map<String, Any>) {
        try {
            val response = EasyRetrofitClient(1).service.getToken(headers)
            val userBean = response.data
            if (response.code == 200 && userBean != null) {
                SPUtils.getInstance().put("token", userBean.token)
                UserManager.getInstance().userBean = userBean
            }
        } catch (e: Exception) {
            ToastUtils2.showToast(e.toString())
        }
    }
}
