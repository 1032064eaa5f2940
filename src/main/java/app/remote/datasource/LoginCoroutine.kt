/*
 * Wraps a login request as a parameterless suspend function object; invoking it forwards the
 * stored map to RemoteDataSource.requestLogin.
 */
package app.remote.datasource

import com.cytaria.all.accounting.bean.UserBean
import com.cytaria.all.accounting.bean.base.ResultData

class LoginCoroutine(
    private val dataSource: RemoteDataSource,
    private val map: Map<String, Any>
) : suspend () -> ResultData<UserBean> {

    override suspend fun invoke(): ResultData<UserBean> {
        return dataSource.requestLogin(map)
    }
}
