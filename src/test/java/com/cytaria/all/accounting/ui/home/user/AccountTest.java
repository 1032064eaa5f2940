/*
 * Tests the profile screens under Robolectric, each one as a newly logged-in user with a random
 * phone. A test drives UserInfoEasyActivity, MainEasyActivity or the two LogoutAccount screens by
 * clicking views and dialogs, then checks the screen. It also checks what the server now answers
 * for the user's token. setUp clears the cached login before TestLogin logs in, so no test
 * inherits another's user. serverUser asks the server directly, so it shows server-side effects
 * rather than anything the app has cached.
 */
package com.cytaria.all.accounting.ui.home.user;

import static com.cytaria.all.accounting.testing.Waits.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.user.UserManager;

import com.cytaria.all.accounting.R;
import com.cytaria.all.accounting.api.ApiResult;
import com.cytaria.all.accounting.api.EasyRetrofitClient;
import com.cytaria.all.accounting.bean.UserBean;
import com.cytaria.all.accounting.testing.Suspend;
import com.cytaria.all.accounting.testing.TestLogin;
import com.cytaria.all.accounting.ui.MainEasyActivity;
import com.cytaria.all.accounting.ui.login.LoginTest;
import com.cytaria.all.accounting.util.SPUtils;

import common.util.ToastUtils2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Random;

/** The profile: phone, rename, log out, delete the account, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private String phone;
    /**
     * The user from setUp; its token is kept here so the server can be asked about it even after
     * the app has dropped it.
     */
    private UserBean user;

    @Before
    public void setUp() {
        ToastUtils2.clearUserCache();
        // The suffix runs from 10,000,000 to 99,999,999, so it always has eight digits, e.g. "137"
        // + "12345678" gives the 11-digit "13712345678".
        phone = "137" + (10_000_000 + new Random().nextInt(90_000_000));
        user = TestLogin.loginPhone(phone);
    }

    /** The user the stand-in knows for a token (code 501 once it knows none). */
    private static ApiResult<UserBean> serverUser(String token) {
        // Writing the token to SPUtils makes the request go out as that user, since
        // HttpCommonInterceptor puts the stored token in the header. It also replaces the token
        // the app uses for the rest of the test.
        SPUtils.getInstance().put("token", token);
        // The lambda passes getToken an empty parameter map and the c it is given; await returns
        // the ApiResult of that call.
        return Suspend.await(c -> new EasyRetrofitClient(1).getService().getToken(new HashMap<>(), c));
    }

    private static TextView text(android.app.Activity a, int id) {
        return a.findViewById(id);
    }

    @Test
    public void profileShowsThePhoneAndRenames() {
        UserInfoEasyActivity a = Robolectric.buildActivity(UserInfoEasyActivity.class).setup().get();
        // No nickname is set yet, so the name label shows the login phone.
        assertEquals(phone, text(a, R.id.tv_name).getText().toString());

        text(a, R.id.tv_name).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_name)).setText("  ");
        input.findViewById(R.id.tv_sure).performClick();
        // A name of only spaces is refused: the dialog is still showing after the confirm click.
        assertTrue(input.isShowing());
        ((EditText) input.findViewById(R.id.et_name)).setText("小明");
        input.findViewById(R.id.tv_sure).performClick();
        // The rename goes through a request, so the test polls until the label changes instead of
        // asserting at once.
        waitUntil(() -> "小明".equals(text(a, R.id.tv_name).getText().toString()));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // Checks that the new nickname reached the server, not only the label.
        assertEquals("小明", serverUser(user.getToken()).getData().getNickname());
    }

    @Test
    public void renamesThenLogsOutAndTheHomeTabShowsNoUser() {
        ActivityController<MainEasyActivity> home = LoginTest.startHome();
        TextView name = home.get().findViewById(R.id.tv_name);
        assertEquals(phone, name.getText().toString());
        home.get().findViewById(R.id.ll_info).performClick();
        // The profile is opened for a result; this intent is handed back through receiveResult
        // below.
        Intent open = shadowOf(home.get()).getNextStartedActivityForResult().intent;
        UserInfoEasyActivity a = Robolectric.buildActivity(UserInfoEasyActivity.class, open).setup().get();
        text(a, R.id.tv_name).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_name)).setText("山雨");
        input.findViewById(R.id.tv_sure).performClick();
        waitUntil(() -> "山雨".equals(text(a, R.id.tv_name).getText().toString()));
        text(a, R.id.tv_exit_login).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        waitUntil(a::isFinishing);
        // Robolectric does not pass results between activities by itself, so the profile's result
        // code and intent are given to home by hand. Only after that is home expected to show the
        // logged-out state.
        shadowOf(home.get()).receiveResult(open, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        assertEquals("未登录", name.getText().toString());
        assertEquals(View.VISIBLE, home.get().findViewById(R.id.ll_no_login_hint).getVisibility());
        assertFalse(ToastUtils2.isLogin());
        // Logging out retires the token at the server: asking with it now gives 501, the
        // not-logged-in code.
        assertEquals(501, serverUser(user.getToken()).getCode());
        // This test keeps the controller in a local variable, so it tears home down itself.
        home.pause().stop().destroy();
    }

    @Test
    public void deletesTheAccountAfterBothConfirmations() {
        LogoutAccount1EasyActivity first = Robolectric.buildActivity(LogoutAccount1EasyActivity.class).setup().get();
        text(first, R.id.tv_next).performClick();
        // Without the agreement ticked, the next button only shows this toast.
        assertEquals("请先阅读并同意注销协议", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        first.findViewById(R.id.ll_select_agree).performClick();
        text(first, R.id.tv_next).performClick();

        Intent next = shadowOf(first).getNextStartedActivityForResult().intent;
        LogoutAccount2EasyActivity second = Robolectric.buildActivity(LogoutAccount2EasyActivity.class, next).setup().get();
        text(second, R.id.tv_sure).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure_logout).performClick();
        waitUntil(second::isFinishing);
        // The second confirmation finishes the screen with result code 1000 and clears the user
        // from UserManager and the login check.
        assertEquals(1000, shadowOf(second).getResultCode());
        assertNull(UserManager.getInstance().userBean);
        assertFalse(ToastUtils2.isLogin());
        // Deleting the account also drops the token at the server.
        assertEquals(501, serverUser(user.getToken()).getCode());
    }
}
