/*
 * Robolectric tests of the privacy password flows: turning the lock on and off, setting a secure
 * phone, unlocking at launch by code or fingerprint, and resetting a forgotten code. Each test
 * creates a new logged-in user against TestServer through blocking API calls, then drives the real
 * screens. Settings starts the password screen, which starts the numeric keypad, and the launch
 * path starts the same keypad as a lock. Robolectric only records started intents, so each next
 * screen is built by hand from the recorded intent, and waits cover the screens' asynchronous
 * server calls. Server state is read back through the same API, and the device's copy of the code
 * through SharedPreUtils.
 */
package com.cytaria.all.accounting.ui.home.setting;

import static com.cytaria.all.accounting.testing.Waits.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import app.ui.dialog.ConfirmDialog;
import app.ui.dialog.PhoneDialog;
import app.user.UserManager;
import com.cytaria.all.accounting.R;
import com.cytaria.all.accounting.api.ApiResult;
import com.cytaria.all.accounting.api.EasyApiService;
import com.cytaria.all.accounting.api.EasyRetrofitClient;
import com.cytaria.all.accounting.bean.QuerySecurityBean;
import com.cytaria.all.accounting.bean.SetPasswordBean;
import com.cytaria.all.accounting.bean.SettingSecureBean;
import com.cytaria.all.accounting.testing.Suspend;
import com.cytaria.all.accounting.testing.TestLogin;
import com.cytaria.all.accounting.testing.TestServer;
import com.cytaria.all.accounting.ui.MainEasyActivity;
import com.cytaria.all.accounting.ui.SplashEasyActivity;
import com.cytaria.all.accounting.util.SharedPreUtils;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPasswordTest {

    /**
     * Incremented once per user, so every user in this class gets its own number (the first is
     * 13900000001), and per-phone server data such as SMS codes never mixes between tests.
     */
    private static final AtomicLong PHONES = new AtomicLong(13900000000L);
    /**
     * Indexed by digit: KEYS[c - '0'] turns '7' into the id of the 7 key.
     */
    private static final int[] KEYS = {R.id.tv_0, R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4,
            R.id.tv_5, R.id.tv_6, R.id.tv_7, R.id.tv_8, R.id.tv_9};

    private String phone;
    /**
     * Set by launch() and read afterwards by lockScreen's wait and by the lock tests.
     */
    private MainEasyActivity main;

    /** Screens left open (here or by other test classes) would still hear FromLoginMsg. */
    @Before
    @After
    public void dropEventBusSubscribers() throws Exception {
        // This private map links each registered subscriber to its event types; its keys are
        // copied before the loop because unregister removes entries from that same map.
        Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
        subscribers.setAccessible(true);
        for (Object s : new ArrayList<>(((Map<?, ?>) subscribers.get(EventBus.getDefault())).keySet())) {
            EventBus.getDefault().unregister(s);
        }
    }

    private EasyApiService api() {
        return new EasyRetrofitClient(1).getService();
    }

    /** A fresh logged-in user; with a secure phone and a password when given. */
    private void user(boolean securePhone, String password) {
        // The number is kept in the field so tests can match it on screen and fetch its SMS code
        // from the test server.
        phone = String.valueOf(PHONES.incrementAndGet());
        TestLogin.loginPhone(phone);
        if (securePhone) {
            // Suspend.await hands back the callback's result, so the phone is bound before any
            // screen opens; the code comes from the test server, not a real SMS.
            Suspend.<ApiResult<Object>>await(c -> api().getSMS(Map.<String, Object>of("phoneNumber", phone), c));
            SettingSecureBean bean = new SettingSecureBean();
            bean.setMobile(phone);
            bean.setVerifyCode(TestServer.smsCode(phone));
            Suspend.<ApiResult<Object>>await(c -> api().setPhone(bean, c));
        }
        if (password != null) {
            // Both fields carry the same code, so the server takes it as a confirmed password.
            SetPasswordBean bean = new SetPasswordBean();
            bean.setPrivacyPassword(password);
            bean.setConfirmPrivacyPassword(password);
            Suspend.<ApiResult<Object>>await(c -> api().setPassword(bean, c));
        }
    }

    private String serverPassword() {
        // This is "" once the password has been removed, which
        // cancellingWithTheRightCodeRemovesThePassword relies on.
        return Suspend.<ApiResult<QuerySecurityBean>>await(c -> api().getQuerySecurity(c)).getData().getPrivacyPassword();
    }

    private static String text(Object owner, int id) {
        // Anything that is not an Activity is cast to Dialog, so any other owner throws
        // ClassCastException.
        View v = owner instanceof Activity ? ((Activity) owner).findViewById(id) : ((Dialog) owner).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static void type(Activity pad, String digits) {
        // Each digit is a separate tap; a non-digit character indexes outside KEYS and throws.
        for (char c : digits.toCharArray()) pad.findViewById(KEYS[c - '0']).performClick();
    }

    /** Settings → privacy password, once its security settings have loaded. */
    private PasswordEasyActivity passwordScreen() {
        SettingAllEasyActivity settings = Robolectric.setupActivity(SettingAllEasyActivity.class);
        settings.findViewById(R.id.cl_pass).performClick();
        // The settings screen only records the intent; the password screen is built from it so it
        // receives the same extras.
        Intent next = shadowOf(settings).getNextStartedActivity();
        PasswordEasyActivity screen = Robolectric.buildActivity(PasswordEasyActivity.class, next).setup().get();
        // The latest dialog right after setup is taken to be the loading dialog; once it hides,
        // the switch and phone row show server state.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitUntil(() -> !loading.isShowing());
        return screen;
    }

    /** The screen the lock/keypad intent opens, once the password has loaded. */
    private NumberPassEasyActivity keypad(Intent intent, String title) {
        NumberPassEasyActivity pad = Robolectric.buildActivity(NumberPassEasyActivity.class, intent).setup().get();
        // Waiting for the expected title both checks which mode the pad opened in and waits out
        // its load.
        waitUntil(() -> title.equals(text(pad, R.id.tv_top)));
        return pad;
    }

    @Test
    public void settingAPasswordWithoutSecurePhoneAsksForOneFirst() {
        user(false, null);
        PasswordEasyActivity screen = passwordScreen();
        screen.findViewById(R.id.sw_privacy).performClick();
        // Without a secure phone, the switch opens the phone dialog instead of the keypad and
        // stays off.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof PhoneDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(((CompoundButton) screen.findViewById(R.id.sw_privacy)).isChecked());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void securePhoneIsSetWithTheSmsCode() {
        user(false, null);
        PasswordEasyActivity screen = passwordScreen();
        screen.findViewById(R.id.cl_phone).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof PhoneDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText number = dialog.findViewById(R.id.ed_phone);
        number.setText("23800138000");
        dialog.findViewById(R.id.tv_send).performClick();
        waitUntil(() -> "请输入正确的手机号码".equals(ShadowToast.getTextOfLatestToast()));
        number.setText(phone);
        dialog.findViewById(R.id.tv_send).performClick();
        // The code exists only after the server has handled the send, so the test waits before
        // typing it.
        waitUntil(() -> TestServer.smsCode(phone) != null);
        ((EditText) dialog.findViewById(R.id.ed_code)).setText(TestServer.smsCode(phone));
        dialog.findViewById(R.id.btn_confirm).performClick();
        // Once the server accepts the code, the dialog closes and the phone row shows the new
        // number.
        waitUntil(() -> !dialog.isShowing() && phone.equals(text(screen, R.id.tv_phone)));
    }

    @Test
    public void passwordIsCreatedAfterAMatchingConfirmation() {
        user(true, null);
        PasswordEasyActivity screen = passwordScreen();
        assertEquals(phone, text(screen, R.id.tv_phone));
        screen.findViewById(R.id.sw_privacy).performClick();
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        NumberPassEasyActivity pad = keypad(shadowOf(screen).getNextStartedActivity(), "创建4位数字密码");
        // Four digits fill the pad and move it from create to confirm.
        type(pad, "1234");
        assertEquals("确认4位数字密码", text(pad, R.id.tv_top));
        // A mismatching confirmation shows the toast and returns to create, dropping the first
        // entry.
        type(pad, "4321");
        assertEquals("两次输入密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
        assertEquals("创建4位数字密码", text(pad, R.id.tv_top));
        // Eight taps run both steps again: 1234 creates, 1234 confirms, and the pad finishes after
        // saving.
        type(pad, "12341234");
        waitUntil(pad::isFinishing);
        assertEquals("1234", serverPassword());
        // The password screen turns its switch on by itself after the pad closes.
        waitUntil(() -> ((CompoundButton) screen.findViewById(R.id.sw_privacy)).isChecked());
    }

    /** Starts the app from its launcher, as the platform does, and the screen the launcher starts. */
    private MainEasyActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        // This uses the manifest's launcher entry, so it checks that the splash is what the
        // platform would start.
        Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashEasyActivity.class.getName(), start.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(SplashEasyActivity.class, start).setup().get();
        // The splash finishes during setup and records the start of the home screen.
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainEasyActivity.class.getName(), next.getComponent().getClassName());
        main = Robolectric.buildActivity(MainEasyActivity.class, next).setup().get();
        // ll_one being selected shows that home opened on its first tab.
        assertTrue(main.findViewById(R.id.ll_one).isSelected());
        return main;
    }

    private NumberPassEasyActivity lockScreen() {
        launch();
        // The lock is started after home's setup returns, so the test waits for the recorded
        // intent.
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent lock = shadowOf(main).getNextStartedActivity();
        assertEquals(NumberPassEasyActivity.class.getName(), lock.getComponent().getClassName());
        return keypad(lock, "输入4位数字密码");
    }

    @Test
    public void lockScreenLetsTheRightCodeThroughOnly() {
        user(true, "2580");
        NumberPassEasyActivity lock = lockScreen();
        // Back is swallowed, so the lock cannot be dismissed without the code.
        lock.onBackPressed();
        assertFalse(lock.isFinishing());
        // A wrong code keeps the pad open and shows the wrong-password toast.
        type(lock, "1111");
        assertEquals("您输入的密码不正确，请重新输入", ShadowToast.getTextOfLatestToast());
        assertFalse(lock.isFinishing());
        type(lock, "2580");
        // Only the pad closes on the right code; the home screen beneath it keeps running.
        assertTrue(lock.isFinishing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void launcherGoesStraightHomeLoggedOutOrWithoutAPassword() {
        // Starts the server without logging anyone in.
        TestServer.start();
        launch();
        // Waiting for UserManager's user bean makes the check for a started lock run after home
        // has loaded.
        waitUntil(() -> UserManager.getInstance().userBean != null);
        assertNull(shadowOf(main).getNextStartedActivity());
        user(true, null);
        // A password removed elsewhere: the device's copy is replaced by the server's empty one.
        SharedPreUtils.getInstance().setParam("pass", "2580");
        launch();
        // This polls until home's refresh from the server has overwritten the stale copy; only
        // then does the missing lock prove anything.
        waitUntil(() -> "".equals(SharedPreUtils.getInstance().getParam("pass", "")));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void fingerprintUnlocksWhenSwitchedOn() {
        user(true, "2580");
        ShadowFingerprintManager fingerprints =
                Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        // Detected hardware and one enrolled fingerprint make the device fingerprint-capable, so
        // the fingerprint switch can be turned on.
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        PasswordEasyActivity screen = passwordScreen();
        assertTrue(((CompoundButton) screen.findViewById(R.id.sw_privacy)).isChecked());
        screen.findViewById(R.id.sw_hand).performClick();
        // isHand is the preference the switch writes; the lock then shows its fingerprint icon.
        waitUntil(() -> (Boolean) SharedPreUtils.getInstance().getParam("isHand", false));
        NumberPassEasyActivity lock = lockScreen();
        assertEquals(View.VISIBLE, lock.findViewById(R.id.iv_hand).getVisibility());
        // authenticationSucceeds throws IllegalStateException until the lock has started
        // listening, so the success is retried until it lands.
        waitUntil(() -> {
            try {
                fingerprints.authenticationSucceeds();
                return true;
            } catch (IllegalStateException notYetAsked) {
                return false;
            }
        });
        // A successful scan shows its message on the pad and closes it.
        assertEquals("指纹解锁成功", text(lock, R.id.tv_msg));
        assertTrue(lock.isFinishing());
    }

    @Test
    public void forgotResetsThePasswordOnlyOnceConfirmed() {
        user(true, "2580");
        NumberPassEasyActivity lock = lockScreen();
        assertEquals(View.VISIBLE, lock.findViewById(R.id.tv_forget).getVisibility());
        lock.findViewById(R.id.tv_forget).performClick();
        // The first tap on forget opens a ConfirmDialog; tv_no dismisses it and leaves both the
        // lock and the server password as they were.
        Dialog cancelled = ShadowDialog.getLatestDialog();
        assertTrue(cancelled instanceof ConfirmDialog);
        cancelled.findViewById(R.id.tv_no).performClick();
        assertFalse(cancelled.isShowing());
        lock.onBackPressed();
        assertFalse(lock.isFinishing());
        assertEquals("2580", serverPassword());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the double-tap guard
        // A second ConfirmDialog, distinct from the dismissed one, opens.
        lock.findViewById(R.id.tv_forget).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotSame(cancelled, confirm);
        confirm.findViewById(R.id.tv_yes).performClick();
        // Confirming makes the server replace the code and send a reset message, and the toast
        // reports the send.
        waitUntil(() -> "重置密码消息已发送至您的手机".equals(ShadowToast.getTextOfLatestToast()));
        String reset = serverPassword();
        assertNotEquals("2580", reset);
        // The device's stored copy is updated to the server's new code.
        waitUntil(() -> reset.equals(SharedPreUtils.getInstance().getParam("pass", "")));
    }

    @Test
    public void cancellingWithTheRightCodeRemovesThePassword() {
        user(true, "2580");
        PasswordEasyActivity screen = passwordScreen();
        assertTrue(((CompoundButton) screen.findViewById(R.id.sw_privacy)).isChecked());
        screen.findViewById(R.id.sw_privacy).performClick();
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // With the switch on, the keypad opens in cancel mode.
        NumberPassEasyActivity pad = keypad(shadowOf(screen).getNextStartedActivity(), "取消4位数字密码");
        type(pad, "2580");
        waitUntil(pad::isFinishing);
        // An empty password on the server means no password is set.
        assertEquals("", serverPassword());
    }

    @Test
    public void cancellingTheServerRefusesLeavesThePasswordOn() {
        user(true, "2580");
        // Built directly: isChecked true puts the pad in cancel mode without going through the
        // password screen.
        NumberPassEasyActivity pad = keypad(new Intent(RuntimeEnvironment.getApplication(),
                NumberPassEasyActivity.class).putExtra("isChecked", true), "取消4位数字密码");
        // The password changed elsewhere since the screen loaded it: the server refuses the old one.
        SetPasswordBean bean = new SetPasswordBean();
        bean.setPrivacyPassword("1357");
        bean.setConfirmPrivacyPassword("1357");
        // The server code is changed after the pad loaded 2580, so the code typed next matches the
        // pad's copy but not the server's.
        Suspend.<ApiResult<Object>>await(c -> api().setPassword(bean, c));
        type(pad, "2580");
        waitUntil(() -> "隐私密码不正确".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal keeps the pad open and leaves the password on.
        assertFalse(pad.isFinishing());
    }
}
