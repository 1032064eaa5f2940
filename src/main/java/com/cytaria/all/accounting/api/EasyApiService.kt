/*
 * Declares the server endpoints as Retrofit suspend functions, all relative to the base URL that
 * getService takes from getHost. Every call returns an ApiResult envelope, which callers unwrap
 * through apiData so that a non-200 code becomes an ApiException. Gson serializes the @Body beans
 * and parses the replies. Several paths share one resource and differ only by HTTP method: POST
 * creates, PUT updates and DELETE removes by an id placed in the path. The login and authorization
 * calls take caller-built header maps in addition to the client's common headers.
 */
package com.cytaria.all.accounting.api

import com.cytaria.all.accounting.bean.AgreementEntry
import com.cytaria.all.accounting.bean.AllLocalBillCommitBean
import com.cytaria.all.accounting.bean.BillChartBean
import com.cytaria.all.accounting.bean.BillTimeBean
import com.cytaria.all.accounting.bean.BudgetBean
import com.cytaria.all.accounting.bean.CancelPasswordBean
import com.cytaria.all.accounting.bean.ChangeNameBean
import com.cytaria.all.accounting.bean.CreateBudgetBean
import com.cytaria.all.accounting.bean.DateBean
import com.cytaria.all.accounting.bean.FeedbackBean
import com.cytaria.all.accounting.bean.HomeBillBean
import com.cytaria.all.accounting.bean.MobileOneClickAuthRequest
import com.cytaria.all.accounting.bean.QuerySecurityBean
import com.cytaria.all.accounting.bean.SearchBillBean
import com.cytaria.all.accounting.bean.SetPasswordBean
import com.cytaria.all.accounting.bean.SettingSecureBean
import com.cytaria.all.accounting.bean.SingleBillBean
import com.cytaria.all.accounting.bean.UpdateBean
import com.cytaria.all.accounting.bean.UpdateRequest
import com.cytaria.all.accounting.bean.UserBean
import com.cytaria.all.accounting.bean.WxAuthBindMobileRequest
import com.cytaria.all.accounting.bean.YearBill
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Without this, Kotlin emits Map<String, ? extends Object> for the map parameters, and Retrofit
 * rejects wildcard parameter types when it builds the service.
 */
@JvmSuppressWildcards
interface EasyApiService {

    /**
     * Each map entry becomes its own query parameter, with the value converted to a string.
     */
    @GET("gj_app/v1/user/accountBooks/pageSearchList.json")
    suspend fun getSearchBill(@QueryMap params: Map<String, Any>): ApiResult<List<SearchBillBean>>


    /**
     * The year value replaces {year}, so the request path ends in yearBillList/ followed by that
     * number and .json.
     */
    @GET("gj_app/v1/user/accountBooks/yearBillList/{year}.json")
    suspend fun getYearBill(@Path("year") year: Int): ApiResult<YearBill>

    /**
     * 游客一键登录
     */
    @POST("gj_app/v1/user/touristsRegisterOrGetInfo.json")
    suspend fun getToken(@HeaderMap headers: Map<String, Any>): ApiResult<UserBean>

    /**
     * Sends one query parameter named month; the string goes out as given, with no formatting
     * here.
     */
    @GET("gj_app/v1/user/accountBooks/monthlyList.json")
    suspend fun getMonthBill(@Query("month") params: String): ApiResult<HomeBillBean>

    @GET("gj_app/v1/user/accountBooks/statistics.json")
    suspend fun getBillChart(@QueryMap params: Map<String, Any>): ApiResult<BillChartBean>

    @GET("gj_app/v1/user/accountBooks/page.json")
    suspend fun getBillDetails(@QueryMap params: Map<String, Any>): ApiResult<List<SingleBillBean>>


    @GET("gj_app/v1/user/accountBooks/queryDateList.json")
    suspend fun getBillTime(@QueryMap params: Map<String, Any>): ApiResult<BillTimeBean>


    /**
     * Same path as saveSingleBill, but PUT updates an existing bill and returns the refreshed
     * HomeBillBean.
     */
    @PUT("gj_app/v1/user/accountBooks.json")
    suspend fun putBillDetails(@Body bean: SingleBillBean): ApiResult<HomeBillBean>

    @POST("gj_app/v1/user/accountBooks.json")
    suspend fun saveSingleBill(@Body bean: SingleBillBean): ApiResult<Any>

    /**
     * Removes one bill by id; deleteDayBill below removes a whole daily entry through a different
     * path.
     */
    @DELETE("gj_app/v1/user/accountBooks/{id}.json")
    suspend fun deleteBill(@Path("id") id: Long): ApiResult<Any>

    @DELETE("gj_app/v1/user/accountBooks/delDailyBill/{dailyBillId}.json")
    suspend fun deleteDayBill(@Path("dailyBillId") id: Long): ApiResult<Any>

    /**
     * Uploads many bills in a single request body.
     */
    @POST("gj_app/v1/user/accountBooks/batchCreate.json")
    suspend fun postAllLocalBill(@Body bean: AllLocalBillCommitBean): ApiResult<Any>

    /**
     * 获取预算详情
     */
    @GET("gj_app/v1/user/budget.json")
    suspend fun getMonthBudget(@Query("yearMonthPeriod") yearMonthPeriod: String): ApiResult<MutableList<BudgetBean>>

    /**
     * postCreateBudget and putBudget share the budget path and body type; only the method
     * separates create from update.
     */
    @POST("gj_app/v1/user/budget.json")
    suspend fun postCreateBudget(@Body bean: CreateBudgetBean): ApiResult<Any>

    @PUT("gj_app/v1/user/budget.json")
    suspend fun putBudget(@Body bean: CreateBudgetBean): ApiResult<Any>

    @DELETE("gj_app/v1/user/budget/{id}.json")
    suspend fun deleteBudget(@Path("id") id: Long): ApiResult<Any>


    /**
     * POST with no parameters; the reply is a list of agreement entries.
     */
    @POST("gj_app/v1/protocol/config/getConfig.json")
    suspend fun getAgreementConfig(): ApiResult<MutableList<AgreementEntry>>


    /**
     * 获取安全设置
     */
    @GET("gj_app/v1/user/secureSetting/queryUserSecureSetting.json")
    suspend fun getQuerySecurity(): ApiResult<QuerySecurityBean>

    /**
     * PUT with no parameters, so the request carries only the common headers.
     */
    @PUT("gj_app/v1/user/secureSetting/resetPrivacyPassword.json")
    suspend fun resetPrivacyPassword(): ApiResult<Any>

    /**
     * 设置安全手机
     */
    @POST("gj_app/v1/user/secureSetting/settingSecureMobile.json")
    suspend fun setPhone(@Body bean: SettingSecureBean): ApiResult<Any>

    /**
     * 设置安全密码
     */
    @POST("gj_app/v1/user/secureSetting/settingPrivacyPassword.json")
    suspend fun setPassword(@Body bean: SetPasswordBean): ApiResult<Any>

    /**
     * 取消安全密码
     */
    @PUT("gj_app/v1/user/secureSetting/cancelPrivacyPassword.json")
    suspend fun cancelPassword(@Body bean: CancelPasswordBean): ApiResult<Any>

    /**
     * Sends the new nickname in a Gson-serialized body.
     */
    @PUT("gj_app/v1/user/secureSetting/updateUserNickname.json")
    suspend fun putChangeName(@Body bean: ChangeNameBean): ApiResult<Any>

    /**
     * 登录/注册
     * @param params Map<String,Objact>
     */
    @FormUrlEncoded
    @POST("gj_app/v1/user/phoneLoginAccount.json")
    suspend fun login(@FieldMap params: Map<String, Any>): ApiResult<UserBean>

    /**
     * Unlike most calls here, the payload is typed as a String.
     */
    @POST("gj_app/v1/feedback/add.json")
    suspend fun getFeedResult(@Body bean: FeedbackBean): ApiResult<String>


    /**
     * Sends an UpdateRequest body and returns an UpdateBean, even though the path names a list.
     */
    @POST("gj_app/v1/configInfo/list.json")
    suspend fun getUpdate(@Body bean: UpdateRequest): ApiResult<UpdateBean>


    /**
     * 注销账号
     */
    @POST("gj_app/v1/user/outAccount.json")
    suspend fun outAccount(@HeaderMap headers: Map<String, Any>): ApiResult<UserBean>

    /**
     * Sends the token as the only form field, apart from the token already in the common headers.
     */
    @FormUrlEncoded
    @POST("gj_app/v1/user/writeOff.json")
    suspend fun postLogoutAccount(@Field("token") token: String): ApiResult<Any>


    /**
     * Sends the map as form fields; the reply data is untyped.
     */
    @FormUrlEncoded
    @POST("gj_app/v1/user/sendAuthSms.json")
    suspend fun getSMS(@FieldMap params: Map<String, Any>): ApiResult<Any>


    /**
     * 微信授权登录账号校验
     */
    @POST("gj_app/v1/userAuth/wxAuthBindMobile.json")
    suspend fun wxAuthBindMobile(
        @HeaderMap headers: Map<String, Any>,
        @Body bean: WxAuthBindMobileRequest
    ): ApiResult<UserBean>

    /**
     * 微信授权登录公用参数
     */
    @FormUrlEncoded
    @POST("gj_app/v1/userAuth/wxAuth.json")
    suspend fun wxAuth(
        @HeaderMap headers: Map<String, Any>,
        @FieldMap params: Map<String, Any>
    ): ApiResult<UserBean>

    /**
     * 手机号一键登录获取token
     */
    @POST("gj_app/v1/userAuth/mobileOneClickAuth.json")
    suspend fun mobileOneClickAuth(
        @HeaderMap headers: Map<String, Any>,
        @Body bean: MobileOneClickAuthRequest
    ): ApiResult<UserBean>

    /**
     * Query map entries become query parameters, and the reply parses into a DateBean.
     */
    @GET("gj_app/v1/user/accountBooks/exportDataList.json")
    suspend fun exportDataList(@QueryMap params: Map<String, Any>): ApiResult<DateBean>


}
