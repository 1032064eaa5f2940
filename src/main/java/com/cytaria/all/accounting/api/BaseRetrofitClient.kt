/*
 * Builds Retrofit services on a shared OkHttp setup that subclasses extend. getService builds a
 * fresh client through getClient on every call, so the common header values, including reqtime and
 * token, are computed once per client. The client runs the common-header interceptor, basic
 * logging and a body re-buffering interceptor in that order, with fixed timeouts. It then hands
 * the builder to handleBuilder for subclass settings.
 */
package com.cytaria.all.accounting.api

import android.annotation.SuppressLint
import com.google.gson.Gson
import com.cytaria.all.accounting.app.EasyApplication
import com.cytaria.all.accounting.util.AppUtils
import com.cytaria.all.accounting.util.ChannelUtil
import com.cytaria.all.accounting.util.DeviceUtils
import com.cytaria.all.accounting.util.SPUtils
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.TimeUnit

abstract class BaseRetrofitClient {

    /**
     * Reads the whole response body into a string and wraps it in a new body with the same media
     * type, so the caller still gets a readable body after it has been consumed here; a missing
     * body stays null.
     */
    @SuppressLint("BinaryOperationInTimber")
    val mLoggingInterceptor = Interceptor { chain ->
        val response = chain.proceed(chain.request())
        val responseBody = response.body
        val mediaType = responseBody?.contentType()
        val content = responseBody?.string()
        val newBody = content?.toResponseBody(mediaType)
        response.newBuilder().body(newBody).build()
    }


    private fun getClient(): OkHttpClient {
        val okHttpClientBuilder: OkHttpClient.Builder =
            OkHttpClient.Builder()
        val logging = HttpLoggingInterceptor()
        logging.level = HttpLoggingInterceptor.Level.BASIC
        okHttpClientBuilder.addInterceptor(HttpCommonInterceptor(getCommonHeadParams()))
        okHttpClientBuilder.addInterceptor(logging)
        okHttpClientBuilder.addInterceptor(mLoggingInterceptor)
        okHttpClientBuilder.connectTimeout(TIME_OUT.toLong(), TimeUnit.SECONDS)
        okHttpClientBuilder.readTimeout(TIME_OUT.toLong(), TimeUnit.SECONDS)
        // Runs after the defaults, so a subclass can add to or replace settings on the same
        // builder.
        handleBuilder(okHttpClientBuilder)
        return okHttpClientBuilder.build()
    }

    open fun getCommonHeadParams(): Map<String, Any> {
        var params = HashMap<String, Any>()
        val phoneBrand = DeviceUtils.getManufacturer().lowercase(Locale.getDefault())//手机品牌
        val reqTime = System.currentTimeMillis()
        // Strips dots and parses the rest, so 1.2.3 becomes 123; any other non-digit character
        // throws NumberFormatException.
        val appver =
            AppUtils.getAppVersionName().replace(".", "").toInt()//APP当前版本
        val reqIMEI = DeviceUtils.getUniqueDeviceId().lowercase(Locale.getDefault())//设备标识
        val token = SPUtils.getInstance().getString("token")//当前用户的登录token
        val channel = ChannelUtil.getChannel(EasyApplication.CONTEXT)
        params["brand"] = phoneBrand
        params["reqtime"] = reqTime
        params["reqAppSource"] = "qnjz"
        params["appver"] = appver
        params["reqimei"] = ""
        params["token"] = token
        params["channel"] = channel
        return params
    }

    abstract fun handleBuilder(builder: OkHttpClient.Builder)

    /**
     * Builds a new client and Retrofit instance on every call; getHost throws when hostType has no
     * mapping.
     */
    fun <S> getService(serviceClass: Class<S>, hostType: Int): S {
        return Retrofit.Builder()
            .client(getClient())
            .baseUrl(getHost(hostType))
            .addConverterFactory(GsonConverterFactory.create(Gson()))
            .build()
            .create(serviceClass)
    }

    companion object {
        // 超时时间
        const val TIME_OUT = 15
    }

}
