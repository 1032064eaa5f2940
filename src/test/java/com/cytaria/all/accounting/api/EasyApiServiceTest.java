/*
 * Exercises the app's Retrofit service and RemoteDataSource against TestServer, which is started
 * before each test. The tests put the token in SPUtils, and the server answers as the user that
 * token belongs to. touristToken obtains and stores one, and save posts bills through TestLogin.
 * The queries then read those bills back as month, year and chart data, with amounts as
 * two-decimal strings.
 */
package com.cytaria.all.accounting.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.remote.datasource.RemoteDataSource;

import com.cytaria.all.accounting.bean.BillChartBean;
import com.cytaria.all.accounting.bean.HomeBillBean;
import com.cytaria.all.accounting.bean.UserBean;
import com.cytaria.all.accounting.bean.YearBill;
import com.cytaria.all.accounting.bean.base.ResultData;
import com.cytaria.all.accounting.testing.TestLogin;
import com.cytaria.all.accounting.testing.Suspend;
import com.cytaria.all.accounting.testing.TestServer;
import com.cytaria.all.accounting.util.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** The app's own network code (EasyRetrofitClient(1).service, RemoteDataSource) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EasyApiServiceTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    private static EasyApiService service() {
        return new EasyRetrofitClient(1).getService();
    }

    /** Gets a tourist token the way the home screen does and stores it as the app does. */
    private static String touristToken() {
        ApiResult<UserBean> r = Suspend.await(c -> service().getToken(new HashMap<>(), c));
        assertEquals(200, r.getCode());
        String token = r.getData().getToken();
        assertFalse(token.isEmpty());
        // Storing the token makes later service() calls in the same test run as this tourist.
        SPUtils.getInstance().put("token", token);
        return token;
    }

    private static void save(String amount, String date, String name, int type) {
        TestLogin.saveBill(amount, date, name, type, "");
    }

    @Test
    public void smsCodeLogsThePhoneInAndAWrongCodeFails() {
        String tourist = touristToken();
        // This bill is saved as the tourist before login: 8 with type 2, which the March test
        // shows counts as expenditure.
        save("8", "2022-07-01", "交通", 2);
        RemoteDataSource source = new RemoteDataSource();
        Map<String, Object> sms = new HashMap<>();
        sms.put("phoneNumber", "13900000002");
        assertTrue(Suspend.await(c -> source.requestSMS(sms, c)) instanceof ResultData.Success);
        // TestServer keeps the code it issued for this number, so the test reads it back instead
        // of receiving an SMS.
        String code = TestServer.smsCode("13900000002");
        assertNotNull(code);

        Map<String, Object> wrong = new HashMap<>(sms);
        // This picks a code certain to differ from the real one: 1111 if the real code is 0000,
        // otherwise 0000.
        wrong.put("code", code.equals("0000") ? "1111" : "0000");
        assertTrue(Suspend.await(c -> source.requestLogin(wrong, c)) instanceof ResultData.Error);

        Map<String, Object> login = new HashMap<>(sms);
        login.put("code", code);
        ResultData<UserBean> r = Suspend.await(c -> source.requestLogin(login, c));
        UserBean user = ((ResultData.Success<UserBean>) r).getData();
        assertEquals("13900000002", user.getPhoneNumber());
        assertFalse(user.getToken().equals(tourist));

        // the tourist's bill is the phone user's now
        SPUtils.getInstance().put("token", user.getToken());
        // The query runs with the phone user's token, and 8.00 can only come from the bill saved
        // while a tourist.
        ApiResult<HomeBillBean> july = Suspend.await(c -> service().getMonthBill("2022-07", c));
        assertEquals("8.00", july.getData().getTotalExpenditureAmount());
    }

    @Test
    public void aSavedBillShowsInTheMonthYearAndStatistics() {
        touristToken();
        // March 2023 bills: expenditures of 12.5 and 7.5 on the 15th plus 30 on the 2nd total
        // 50.00. Income is 1000 on the 15th.
        save("12.5", "2023-03-15", "餐饮", 2);
        save("7.5", "2023-03-15", "交通", 2);
        save("1000", "2023-03-15", "工资", 1);
        save("30", "2023-03-02", "餐饮", 2);

        ApiResult<HomeBillBean> monthResult = Suspend.await(c -> service().getMonthBill("2023-03", c));
        HomeBillBean month = monthResult.getData();
        assertEquals("1000.00", month.getTotalIncomeAmount());
        assertEquals("50.00", month.getTotalExpenditureAmount());
        // The 15th is listed before the 2nd. It has income 1000.00, expenditure 12.5 + 7.5 =
        // 20.00, and three bills.
        HomeBillBean.DailyBillDetail day = month.getDailyBillDetailList().get(0);
        assertEquals("03月15日", day.getBillDate());
        assertEquals("星期三", day.getWeekFlag());
        assertEquals("1000.00", day.getIncomeAmount());
        assertEquals("20.00", day.getExpenditureAmount());
        assertEquals(3, day.getUserAccountBooks().size());
        assertEquals("03月02日", month.getDailyBillDetailList().get(1).getBillDate());

        ApiResult<YearBill> yearResult = Suspend.await(c -> service().getYearBill(2023, c));
        YearBill year = yearResult.getData();
        // The balance is income minus expenditure: 1000 - 50 = 950.00.
        assertEquals("950.00", year.getTotalBalance());
        assertEquals("3月", year.getYearBillList().get(0).getMonth());
        assertEquals("50.00", year.getYearBillList().get(0).getExpenditureAmount());

        Map<String, Object> q = new HashMap<>();
        q.put("year", 2023);
        q.put("monthly", 3);
        q.put("statisticsMode", 2);
        q.put("billType", 2);
        ApiResult<BillChartBean> chartResult = Suspend.await(c -> service().getBillChart(q, c));
        BillChartBean chart = chartResult.getData();
        assertEquals("50.00", chart.getTotalAmount());
        // Over 31 daily points the average is 50 / 31 ≈ 1.6129, shown as 1.61. Index 14 is 15
        // March, with 12.5 + 7.5 = 20.00.
        assertEquals("1.61", chart.getAverageAmount());
        assertEquals(31, chart.getStatisticsDataList().size());
        assertEquals("20.00", chart.getStatisticsDataList().get(14).getStatisticsAmount());
        assertEquals("餐饮", chart.getTypeStatisticsList().get(0).getBillName());
        // The first type listed is 餐饮, with 12.5 + 30 = 42.5 of 50, which is 85.00 percent.
        assertEquals("85.00", chart.getTypeStatisticsList().get(0).getPercentage());
    }

    @Test
    public void anUnknownTokenIsAskedToLogIn() {
        // A token the server never issued must get code 501 with the login prompt message instead
        // of data.
        SPUtils.getInstance().put("token", "unknown");
        ApiResult<HomeBillBean> r = Suspend.await(c -> service().getMonthBill("2023-03", c));
        assertEquals(501, r.getCode());
        assertEquals("请先登录", r.getMessage());
    }
}
