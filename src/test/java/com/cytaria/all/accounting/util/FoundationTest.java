/*
 * Checks plumbing that other tests rely on: the application starting Koin and MMKV, and
 * SharedPreUtils storing typed lists of nested beans. It also checks safeApiCall turning a thrown
 * exception into ResultData.Error and HttpCommonInterceptor adding the common headers. The
 * coroutine test calls safeApiCall from Java through run(), which uses runBlocking. The header
 * test records the request with a second interceptor that also answers it, so nothing goes to the
 * network.
 */
package com.cytaria.all.accounting.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cytaria.all.accounting.api.EasyRetrofitClient;
import com.cytaria.all.accounting.api.HttpCommonInterceptor;
import com.cytaria.all.accounting.bean.HomeBillBean;
import com.cytaria.all.accounting.bean.LocalBillInfo;
import com.cytaria.all.accounting.bean.base.ResultData;
import java.util.ArrayList;
import java.util.List;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    @Test
    public void applicationPassesItsMainProcessGate() {
        // Koin and MMKV start only in the main process, which EasyApplication now recognises.
        assertNotNull(GlobalContext.INSTANCE.getOrNull());
        // A value written through MmkvUtil reads back unchanged, showing the store is usable in
        // this process.
        MmkvUtil.set("phone", "13800000000");
        assertEquals("13800000000", MmkvUtil.getString("phone"));
    }

    @Test
    public void typedListsComeBackAsBeans() {
        HomeBillBean.DailyBillDetail.UserAccountBook book = new HomeBillBean.DailyBillDetail.UserAccountBook();
        book.setId(1);
        book.setBillAmount("12.50");
        book.setBillName("餐饮");
        HomeBillBean.DailyBillDetail day = new HomeBillBean.DailyBillDetail();
        day.setBillDate("05月03日");
        day.setUserAccountBooks(new ArrayList<>(List.of(book)));
        HomeBillBean month = new HomeBillBean();
        month.setDailyBillDetailList(new ArrayList<>(List.of(day)));
        LocalBillInfo info = new LocalBillInfo();
        info.setDate("2024-05");
        info.setHomeBillBean(month);

        SharedPreUtils store = SharedPreUtils.getInstance();
        // A key with nothing stored gives null, not an empty list.
        assertNull(store.getDataList("billInfoList", LocalBillInfo.class));
        store.setDataList("billInfoList", List.of(info));

        // The nested types survive the round trip: a UserAccountBook three levels down still reads
        // as that bean, and its getters work.
        List<LocalBillInfo> back = store.getDataList("billInfoList", LocalBillInfo.class);
        LocalBillInfo first = back.get(0);
        assertEquals("2024-05", first.getDate());
        HomeBillBean.DailyBillDetail.UserAccountBook entry =
                first.getHomeBillBean().getDailyBillDetailList().get(0).getUserAccountBooks().get(0);
        assertEquals("12.50", entry.getBillAmount());
        // totalIncomeAmount was never set, yet the bean gives "0" for it.
        assertEquals("0", first.getHomeBillBean().getTotalIncomeAmount());

        // clearAllData removes this key as well, so a read gives null again.
        store.clearAllData();
        assertNull(store.getDataList("billInfoList", LocalBillInfo.class));
    }

    @Test
    public void safeApiCallTurnsAFailureIntoError() throws Exception {
        IllegalStateException failure = new IllegalStateException("no network");
        // The lambda throws instead of returning; safeApiCall must return an Error holding that
        // same exception object.
        Object failed = run(c -> { throw failure; });
        assertTrue(failed instanceof ResultData.Error);
        assertSame(failure, ((ResultData.Error) failed).getException());

        Object passed = run(c -> new ResultData.Success<>("ok"));
        // Success is compared with equals, so it needs value equality on its data.
        assertEquals(new ResultData.Success<>("ok"), passed);
    }

    @Test
    public void everyRequestCarriesTheCommonHeadersWithTheStoredToken() throws Exception {
        SPUtils.getInstance().put("token", "tok-1");
        Request[] seen = new Request[1];
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new HttpCommonInterceptor(new EasyRetrofitClient(1).getCommonHeadParams()))
                .addInterceptor(chain -> {
                    seen[0] = chain.request();
                    return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                            .code(200).message("OK").body(ResponseBody.create("", null)).build();
                })
                .build();
        // The URL is never contacted; close releases the response.
        client.newCall(new Request.Builder().url("http://localhost/x").build()).execute().close();

        // The token written to SPUtils above appears as the token header.
        assertEquals("tok-1", seen[0].header("token"));
        assertEquals("qnjz", seen[0].header("reqAppSource"));
        assertEquals("100", seen[0].header("appver"));
    }

    /**
     * runBlocking gives its lambda a scope and a continuation, and the continuation is passed on
     * to safeApiCall along with the call lambda as its block. The raw casts join the Java generic
     * types. The result, Error or Success, is returned as a plain Object.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object run(Function1<Continuation<Object>, Object> call) throws Exception {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, cont) -> SafeApiCallKt.safeApiCall((Function1) call, (Continuation) cont));
    }
}
