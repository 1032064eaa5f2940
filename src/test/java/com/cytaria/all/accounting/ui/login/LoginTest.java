/*
 * Tests logging in under Robolectric through LoginPhoneEasyActivity, LoginBindPhoneEasyActivity
 * and SMSEasyActivity, with TestServer started before each test. SMS codes are not typed from a
 * fixed value: the tests read back whatever code TestServer made for a random phone. Replies
 * arrive after the click returns, so assertions that depend on a request wait with waitUntil.
 * startHome and newPhone are package or public helpers that AccountTest also uses.
 */
package com.cytaria.all.accounting.ui.login;

import static com.cytaria.all.accounting.testing.Waits.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.user.UserManager;

import com.cytaria.all.accounting.R;
import com.cytaria.all.accounting.bean.FromLoginMsg;
import com.cytaria.all.accounting.testing.TestLogin;
import com.cytaria.all.accounting.testing.TestServer;
import com.cytaria.all.accounting.ui.MainEasyActivity;
import com.cytaria.all.accounting.ui.home.HomeEasyFragment;
import com.cytaria.all.accounting.util.SPUtils;
import com.cytaria.all.accounting.view.sms.VerifyCodeView;

import common.util.ToastUtils2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.stream.Stream;

/** Logging in by phone and SMS code, and binding a phone, through the app's screens and the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Set only by tests that open the main screen; tearDown destroys it so its lifecycle does not
     * carry into the next test.
     */
    private ActivityController<MainEasyActivity> home;

    @After
    public void tearDown() {
        if (home != null) home.pause().stop().destroy();
    }

    @Before
    public void setUp() {
        TestServer.start();
        ToastUtils2.clearUserCache();
    }

    /** The login screen as the login helper opens it for a screen that needs a login. */
    private static LoginPhoneEasyActivity openLogin() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // For a user who is not logged in, checkLogin returns false and starts an activity. The
        // login screen is then built from that started intent, so it gets whatever extras
        // checkLogin put in.
        assertFalse(ToastUtils2.checkLogin(home, 1, null));
        Intent started = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(LoginPhoneEasyActivity.class, started).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** A random phone number, so tests do not share SMS codes at the stand-in. */
    static String newPhone() {
        // Eight digits after "139", as in AccountTest, so the number is always 11 digits.
        return "139" + (10_000_000 + new Random().nextInt(90_000_000));
    }

    /** Types the phone and asks for a code; gives the code the stand-in made. */
    private static String askCode(LoginPhoneEasyActivity a, String phone) {
        // The looper clock moves on a second first, so code requests made one after another within
        // a test are at least a second apart.
        later();
        type(a, R.id.et_phone, phone);
        a.findViewById(R.id.tv_get_sms).performClick();
        // The code may not exist yet when performClick returns, so this polls TestServer until it
        // has one for this phone.
        waitUntil(() -> TestServer.smsCode(phone) != null);
        return TestServer.smsCode(phone);
    }

    private static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Starts the app's main screen and waits until its home tab's requests are done. */
    public static ActivityController<MainEasyActivity> startHome() {
        // isFirst is stored as true before the activity is built, so every caller starts home with
        // the same preference.
        SPUtils.getInstance().put("isFirst", true);
        ActivityController<MainEasyActivity> c = Robolectric.buildActivity(MainEasyActivity.class).setup();
        // The tab counts as idle when it is attached and each job it exposes is either null or
        // completed. Without this wait, assertions could run while home's requests are still
        // changing the screen.
        waitUntil(() -> {
            HomeEasyFragment tab = (HomeEasyFragment) c.get().getSupportFragmentManager().findFragmentById(R.id.container);
            return tab != null && Stream.of(tab.getMonthBillJob(), tab.getDeleteBillJob(), tab.getDeleteDayBillJob(),
                    tab.getSaveLocalBillJob(), tab.getTokenJob()).allMatch(job -> job == null || job.isCompleted());
        });
        return c;
    }

    @Test
    public void loginFromTheHomeHintNeedsTheCodeAndTheAgreement() {
        // Starts as a tourist, so home shows the not-logged-in hint.
        TestLogin.tourist();
        home = startHome();
        TextView name = home.get().findViewById(R.id.tv_name);
        assertEquals("未登录", name.getText().toString());
        home.get().findViewById(R.id.ll_no_login_hint).performClick();
        Intent started = shadowOf(home.get()).getNextStartedActivity();
        LoginPhoneEasyActivity a = Robolectric.buildActivity(LoginPhoneEasyActivity.class, started).setup().get();

        type(a, R.id.et_phone, "1380013800");
        a.findViewById(R.id.tv_get_sms).performClick();
        // A 10-digit number fails the phone check and gives this toast.
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        String phone = newPhone();
        // The real code is typed, so the agreement tick is the only thing still missing.
        type(a, R.id.et_sms, askCode(a, phone));
        assertTrue(a.findViewById(R.id.tv_btn).isEnabled());
        a.findViewById(R.id.tv_btn).performClick();
        // Even with the button enabled, login is refused until the agreement is ticked, and the
        // screen stays open.
        assertEquals("登录需要同意用户协议", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        later();
        a.findViewById(R.id.iv_select_agree).performClick();
        a.findViewById(R.id.tv_btn).performClick();
        waitUntil(a::isFinishing);
        assertEquals(phone, UserManager.getInstance().userBean.getPhoneNumber());
        // Home's name label updates after the login without home being rebuilt.
        assertEquals(phone, name.getText().toString());
        assertEquals(View.GONE, home.get().findViewById(R.id.ll_no_login_hint).getVisibility());
    }

    @Test
    public void aWrongCodeFailsWithTheServersMessage() {
        LoginPhoneEasyActivity a = openLogin();
        String code = askCode(a, newPhone());
        // Always differs from the real code: "1111" if the real one is "0000", otherwise "0000".
        type(a, R.id.et_sms, code.equals("0000") ? "1111" : "0000");
        a.findViewById(R.id.iv_select_agree).performClick();
        a.findViewById(R.id.tv_btn).performClick();
        // The toast carries the server's wrong-code message; it only appears after the request
        // returns, hence the wait.
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertFalse(ToastUtils2.isLogin());
    }

    public static class Tags {
        /**
         * Tags of every FromLoginMsg posted while this object is registered, in the order they
         * arrive.
         */
        final List<Integer> tags = new ArrayList<>();

        @Subscribe
        public void onEvent(FromLoginMsg msg) {
            tags.add(msg.getTag());
        }
    }

    @Test
    public void bindingAPhoneThroughTheSmsScreenLogsIn() {
        // fromTag 2 is what the test later expects as the only FromLoginMsg tag.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), LoginBindPhoneEasyActivity.class)
                .putExtra("wxLoginUuid", "wx-uuid-1").putExtra("fromTag", 2);
        LoginBindPhoneEasyActivity bind = Robolectric.buildActivity(LoginBindPhoneEasyActivity.class, open).setup().get();
        String phone = newPhone();
        type(bind, R.id.et_phone, phone);
        bind.findViewById(R.id.tv_btn_get_sms).performClick();
        // Asking for a code finishes the bind screen; the SMS screen is built from the intent it
        // started.
        assertTrue(bind.isFinishing());

        Tags tags = new Tags();
        // Registered before the SMS screen is built, so events posted during its setup or its
        // login are collected.
        EventBus.getDefault().register(tags);
        SMSEasyActivity sms = Robolectric.buildActivity(SMSEasyActivity.class,
                shadowOf(bind).getNextStartedActivity()).setup().get();
        // The SMS screen shows the phone it received from the bind screen, with +86 in front.
        assertEquals("验证码已发送至 +86 " + phone, ((TextView) sms.findViewById(R.id.tv_phone)).getText().toString());
        waitUntil(() -> TestServer.smsCode(phone) != null);
        String code = TestServer.smsCode(phone);
        VerifyCodeView boxes = sms.findViewById(R.id.et_sms);
        // VerifyCodeView holds one EditText per digit, and each of the first four gets one
        // character of the 4-digit code. No submit click follows, so filling the boxes is enough
        // to start the bind, as the wait for finishing shows.
        for (int i = 0; i < 4; i++) ((EditText) boxes.getChildAt(i)).setText(code.substring(i, i + 1));
        waitUntil(sms::isFinishing);
        EventBus.getDefault().unregister(tags);

        assertEquals(phone, UserManager.getInstance().userBean.getPhoneNumber());
        assertTrue(ToastUtils2.isLogin());
        // Exactly one event, carrying the fromTag the bind screen was opened with.
        assertEquals(List.of(2), tags.tags);
    }

    @Test
    public void aFailedBindShowsTheErrorAndStays() throws Exception {
        String phone = newPhone();
        SMSEasyActivity sms = Robolectric.buildActivity(SMSEasyActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SMSEasyActivity.class).putExtra("phone", phone).putExtra("wxLoginUuid", "wx-uuid-2")).setup().get();
        waitUntil(() -> TestServer.smsCode(phone) != null);
        // Binds a free port and closes it at once, so the host set next points at a port where
        // nothing listens and the bind request cannot connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("accounting.api.host", "http://localhost:" + closed.getLocalPort() + "/");
        }
        // Clears earlier toasts so the wait below sees only the failure's toast.
        ShadowToast.reset();
        VerifyCodeView boxes = sms.findViewById(R.id.et_sms);
        // The code was made while the server was still the host, so it is correct; only the
        // connection fails.
        for (int i = 0; i < 4; i++) ((EditText) boxes.getChildAt(i)).setText(TestServer.smsCode(phone).substring(i, i + 1));
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast shows the exception's description rather than a server message, and the screen
        // stays open.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Exception"));
        assertFalse(sms.isFinishing());
    }
}
