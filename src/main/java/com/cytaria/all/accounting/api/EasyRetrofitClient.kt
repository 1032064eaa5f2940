/*
 * Supplies a lazily built EasyApiService for one host type and adds the shared cookie jar to its
 * client.
 */
package com.cytaria.all.accounting.api

import app.user.CookieHelper
import okhttp3.OkHttpClient

class EasyRetrofitClient(hostType: Int) : BaseRetrofitClient() {

    val service: EasyApiService by lazy {
        getService(EasyApiService::class.java, hostType)
    }

    override fun handleBuilder(builder: OkHttpClient.Builder) {
        builder.cookieJar(CookieHelper.cookieJar)
    }
}
