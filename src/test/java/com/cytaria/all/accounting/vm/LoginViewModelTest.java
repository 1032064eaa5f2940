/*
 * Checks LoginViewModel end to end against TestServer. The test asks for a code and reads back the
 * one TestServer made. It then logs in with the same form map and waits for getLoginResult to hold
 * a user with that phone and a non-empty token.
 */
package com.cytaria.all.accounting.vm;

import static com.cytaria.all.accounting.testing.Waits.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import app.remote.datasource.RemoteDataSource;
import app.repository.LoginRepository;

import com.cytaria.all.accounting.bean.UserBean;
import com.cytaria.all.accounting.testing.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LoginViewModelTest {

    @Test
    public void postsTheUserAfterALogin() {
        TestServer.start();
        LoginViewModel vm = new LoginViewModel(new LoginRepository(new RemoteDataSource()));
        // The tail comes from nanoTime so the phone differs from run to run.
        String phone = "136" + (10_000_000 + (int) (System.nanoTime() % 90_000_000));
        Map<String, Object> form = new HashMap<>();
        form.put("phoneNumber", phone);
        vm.getSmsCode(form);
        waitUntil(() -> TestServer.smsCode(phone) != null);
        // The same map is reused, so the login request carries both phoneNumber and code.
        form.put("code", TestServer.smsCode(phone));
        vm.login(form);
        // The result is set after the request returns, so the test polls until the value is not
        // null.
        waitUntil(() -> vm.getLoginResult().getValue() != null);
        UserBean user = vm.getLoginResult().getValue();
        assertEquals(phone, user.getPhoneNumber());
        assertFalse(user.getToken().isEmpty());
    }
}
