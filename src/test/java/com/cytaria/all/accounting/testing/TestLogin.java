package com.cytaria.all.accounting.testing;

import app.remote.datasource.RemoteDataSource;
import app.repository.LoginRepository;
import app.user.UserManager;
import com.cytaria.all.accounting.api.ApiResult;
import com.cytaria.all.accounting.api.EasyRetrofitClient;

import com.cytaria.all.accounting.bean.UserBean;
import com.cytaria.all.accounting.bean.base.ResultData;
import com.cytaria.all.accounting.util.MmkvUtil;
import com.cytaria.all.accounting.util.SPUtils;


import java.util.HashMap;
import java.util.Map;

/** Logs a user in against the server stand-in the way the app does, so screen tests can start logged in. */
public final class TestLogin {

    private TestLogin() {
    }

    /**
     * As LoginPhoneEasyActivity does: asks an SMS code for the phone, logs in with it through
     * LoginRepository (the login view model's path), then stores what the screen stores:
     * UserManager.userBean, SPUtils "token", MmkvUtil "phone". Starts the stand-in if needed.
     */
    public static UserBean loginPhone(String phone) {
        TestServer.start();
        LoginRepository repository = new LoginRepository(new RemoteDataSource());
        Map<String, Object> map = new HashMap<>();
        map.put("phoneNumber", phone);
        Suspend.await(c -> repository.getSMS(map, c));
        // The same map is reused, so the login request carries both phoneNumber and code.
        map.put("code", TestServer.smsCode(phone));
        ResultData<UserBean> result = Suspend.await(c -> repository.login(map, c));
        // Any result other than Success fails the test, with the result in the message.
        if (!(result instanceof ResultData.Success)) throw new AssertionError("login failed: " + result);
        UserBean user = ((ResultData.Success<UserBean>) result).getData();
        // These are the three places the login screen writes, so screens opened afterwards see a
        // logged-in user.
        UserManager.getInstance().userBean = user;
        SPUtils.getInstance().put("token", user.getToken());
        MmkvUtil.set("phone", user.getPhoneNumber());
        return user;
    }

    /** A tourist token as the home screen gets it (no phone, so isLogin() stays false). */
    public static UserBean tourist() {
        TestServer.start();
        // The request sends an empty header map; the user it returns has a token but no phone.
        ApiResult<UserBean> result = Suspend.await(c -> new EasyRetrofitClient(1).getService().getToken(new HashMap<>(), c));
        UserBean user = result.getData();
        SPUtils.getInstance().put("token", user.getToken());
        UserManager.getInstance().userBean = user;
        return user;
    }

    /** Saves a bill through the app's own service, as the add screen does, and checks it was taken. */
    public static void saveBill(String amount, String date, String name, int type, String remarks) {
        com.cytaria.all.accounting.bean.SingleBillBean bean = new com.cytaria.all.accounting.bean.SingleBillBean();
        // The amount is parsed as a BigDecimal, so "12.5" stays exact; a non-numeric string throws
        // before any request.
        bean.setBillAmount(new java.math.BigDecimal(amount));
        bean.setBillDate(date);
        bean.setBillName(name);
        bean.setBillType(type);
        bean.setRemarks(remarks);
        ApiResult<Object> r = Suspend.await(c -> new EasyRetrofitClient(1).getService().saveSingleBill(bean, c));
        // A code of 200 is what counts here as the bill being taken.
        org.junit.Assert.assertEquals(200, r.getCode());
    }
}
