/*
 * Robolectric tests of the home tab, HomeEasyFragment hosted in MainEasyActivity, against the
 * local test server. They cover tourist and phone-login states, month totals and day rows, paging
 * between months by pulling, swipe deletion, bills kept on the device while logged out and their
 * upload after login, button navigation, the month picker, the first-run guide, resetting a stale
 * login, the lock screen and leaving with back. Each test first prepares state: a login, bills
 * saved through the app's service, or device bills stored under "billInfoList". It then calls
 * `launch`, whose `settle` waits until HomeTab reports the fragment settled and a token is stored.
 * Screen content is read as text by view id, and the list as " | "-joined rows from HomeTab.
 */
package com.cytaria.all.accounting.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.user.UserManager;

import com.cytaria.all.accounting.R;
import com.cytaria.all.accounting.api.ApiResult;
import com.cytaria.all.accounting.api.EasyApiService;
import com.cytaria.all.accounting.api.EasyRetrofitClient;
import com.cytaria.all.accounting.bean.FromLoginMsg;
import com.cytaria.all.accounting.bean.HomeBillBean;
import com.cytaria.all.accounting.bean.LocalBillInfo;
import com.cytaria.all.accounting.testing.Suspend;
import com.cytaria.all.accounting.testing.TestLogin;
import com.cytaria.all.accounting.testing.TestServer;
import com.cytaria.all.accounting.testing.Waits;
import com.cytaria.all.accounting.ui.MainEasyActivity;
import com.cytaria.all.accounting.util.MmkvUtil;
import com.cytaria.all.accounting.util.SPUtils;
import com.cytaria.all.accounting.util.SharedPreUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The home tab (issue 5): MainEasyActivity hosting HomeEasyFragment, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeEasyFragmentTest {

    /**
     * Held in a field so tearDown can destroy whatever activity the test built; it stays null in
     * tests that never build one.
     */
    private ActivityController<MainEasyActivity> controller;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Screens other test classes left open in this sandbox would still hear FromLoginMsg.
        Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
        // typesBySubscriber is EventBus's private subscriber-to-event-types map. Its key set is
        // copied into a list so that unregistering, which changes that map, does not disturb the
        // loop.
        subscribers.setAccessible(true);
        for (Object s : new ArrayList<>(((Map<?, ?>) subscribers.get(EventBus.getDefault())).keySet())) {
            EventBus.getDefault().unregister(s);
        }
        // TestServer starts the server only once per sandbox, but it points the app's host
        // property at it on every call.
        TestServer.start();
        // Clears the in-memory user so each test starts logged out unless it logs in itself.
        UserManager.getInstance().userBean = null;
        // With "isFirst" set to true the first-run guide stays hidden; only
        // firstRunGuideFramesSearchChartAndAddOnce sets it to false.
        SPUtils.getInstance().put("isFirst", true);
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    @Test
    public void newUserSeesCurrentMonthNameAndZeroTotals() {
        launch();
        assertFalse(SPUtils.getInstance().getString("token", "").isEmpty());
        // month(0) has the form yyyy-MM, so the split gives the year for tv_year and the two-digit
        // month, with any leading zero, for tv_month.
        String[] month = month(0).split("-");
        assertEquals(month[0], text(R.id.tv_year));
        assertEquals(month[1], text(R.id.tv_month));
        assertEquals("未登录", text(R.id.tv_name));
        assertEquals("0", text(R.id.tv_income));
        assertEquals("0", text(R.id.tv_expend));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_no_login_hint).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_month_no_bill).getVisibility());
    }

    @Test
    public void phoneUserSeesSavedBillUnderItsDayWithTotals() {
        TestLogin.loginPhone("13800000101");
        saveBill(month(0) + "-02", "餐饮", 2, "12.5");
        saveBill(month(0) + "-02", "工资", 1, "100");
        saveBill(month(0) + "-01", "交通", 2, "3");
        launch();
        assertEquals("13800000101", text(R.id.tv_name));
        // Income comes only from the type-1 bill, 100.00. Expense is 12.5 + 3 = 15.50, shown with
        // two decimals.
        assertEquals("100.00", text(R.id.tv_income));
        assertEquals("15.50", text(R.id.tv_expend));
        List<String> rows = rows();
        // Day headers come newest first. The `substring(5)` call keeps the MM part, and "星期."
        // matches any weekday character. Day 02 shows both income and expense totals, while day 01
        // below it shows only its expense.
        assertTrue(rows.get(0), rows.get(0).matches(month(0).substring(5) + "月02日 \\| 星期. \\| 收入：100.00 \\| 支出：12.50"));
        assertEquals(Arrays.asList("工资 | 100.00", "餐饮 | -12.50"), rows.subList(1, 3));
        assertTrue(rows.get(3), rows.get(3).matches(month(0).substring(5) + "月01日 \\| 星期. \\| 支出：3.00"));
        assertEquals("交通 | -3.00", rows.get(4));
    }

    @Test
    public void pullingMovesToTheNeighbouringMonthThatHoldsBills() {
        TestLogin.loginPhone("13800000102");
        saveBill(month(0) + "-01", "餐饮", 2, "8");
        saveBill(month(-2) + "-01", "书籍", 2, "30");
        launch();
        // Loading more from the current month is expected to skip month −1, which has no bills,
        // and land on month −2 with its 30.00.
        pull(false);
        assertEquals(month(-2).substring(5), text(R.id.tv_month));
        assertEquals("30.00", text(R.id.tv_expend));
        pull(true);
        assertEquals(month(0).substring(5), text(R.id.tv_month));
        assertEquals("8.00", text(R.id.tv_expend));
    }

    @Test
    public void swipeDeletesAnEntryAndAWholeDay() {
        TestLogin.loginPhone("13800000103");
        saveBill(month(0) + "-02", "餐饮", 2, "12.5");
        saveBill(month(0) + "-02", "零食", 2, "2");
        saveBill(month(0) + "-01", "交通", 2, "3");
        launch();
        // Removing the 2 entry leaves 12.5 + 3 = 15.50. Deleting the day-02 header row then
        // removes that whole day, leaving 3.00 and two rows: the day-01 header and its entry.
        swipeDelete(indexOf("零食"));
        assertEquals("15.50", text(R.id.tv_expend));
        assertFalse(HomeTab.rows(activity).contains("零食"));
        swipeDelete(indexOf(month(0).substring(5) + "月02日"));
        assertEquals("3.00", text(R.id.tv_expend));
        assertEquals(2, rows().size());
    }

    @Test
    public void deviceBillsShowAndMoveWhenLoggedOut() {
        storeLocal(local(month(-2), "01", "书籍", "30"), local(month(0), "02", "餐饮", "12.5"));
        launch();
        // Device bills show their stored strings without reformatting, so the total reads "12.5"
        // where server totals read "12.50".
        assertEquals("12.5", text(R.id.tv_expend));
        assertTrue(rows().contains("餐饮 | -12.5"));
        pull(false);
        assertEquals(month(-2).substring(5), text(R.id.tv_month));
        assertTrue(rows().contains("书籍 | -30"));
        pull(true);
        assertEquals(month(0).substring(5), text(R.id.tv_month));
    }

    @Test
    public void swipeDeletesDeviceBillsWhenLoggedOut() {
        LocalBillInfo info = local(month(0), "02", "餐饮", "12.5");
        // Adds a second day to the same stored month, making its total 12.5 + 3 = 15.5.
        addEntry(info, "01", "交通", "3");
        storeLocal(info);
        launch();
        assertEquals("15.5", text(R.id.tv_expend));
        swipeDelete(indexOf("交通"));
        assertEquals("12.5", text(R.id.tv_expend));
        // Reads the device store back to show the swipe removed the day from storage as well as
        // from the screen, leaving one detail.
        HomeBillBean stored = SharedPreUtils.getInstance().getDataList("billInfoList", LocalBillInfo.class)
                .get(0).getHomeBillBean();
        assertEquals(1, stored.getDailyBillDetailList().size());
        swipeDelete(0);
        assertEquals("0", text(R.id.tv_expend));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_month_no_bill).getVisibility());
    }

    @Test
    public void deviceBillsAreUploadedAfterLogin() {
        storeLocal(local(month(0), "02", "餐饮", "12.5"));
        launch();
        TestLogin.loginPhone("13800000104");
        // Posting FromLoginMsg(1) stands for a return from the login screen, which starts the
        // upload of device bills. The wait requires both the success toast and a settled tab.
        EventBus.getDefault().post(new FromLoginMsg(1));
        Waits.waitUntil(() -> "本地数据上传成功".equals(ShadowToast.getTextOfLatestToast()) && HomeTab.settled(home()));
        assertTrue(SharedPreUtils.getInstance().getDataList("billInfoList", LocalBillInfo.class).isEmpty());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_no_login_hint).getVisibility());
        assertEquals("12.50", text(R.id.tv_expend));
        assertTrue(rows().contains("餐饮 | -12.50"));
    }

    @Test
    public void homeButtonsOpenTheirScreens() {
        TestLogin.loginPhone("13800000105");
        saveBill(month(0) + "-02", "餐饮", 2, "12.5");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        launch();
        Map<Integer, String> opens = new HashMap<>();
        opens.put(R.id.iv_append_bill, "bill.AppendBillEasyActivity");
        opens.put(R.id.ll_info, "user.UserInfoEasyActivity");
        opens.put(R.id.iv_search, "SearchEasyActivity");
        opens.put(R.id.tv_bill, "bill.BillEasyActivity");
        opens.put(R.id.tv_chart, "bill.BillChartEasyActivity");
        opens.put(R.id.tv_budget, "BudgetEasyActivity");
        opens.put(R.id.tv_export, "out.OutToEasyActivity");
        opens.put(R.id.tv_message, "ClockEasyActivity");
        opens.put(R.id.iv_setting, "setting.SettingAllEasyActivity");
        // Each tap must start exactly the mapped screen. `nextStarted` takes that intent off the
        // queue, so the map's iteration order does not matter.
        for (Map.Entry<Integer, String> e : opens.entrySet()) {
            activity.findViewById(e.getKey()).performClick();
            assertEquals("com.cytaria.all.accounting.ui.home." + e.getValue(), nextStarted().getComponent().getClassName());
        }
        // Tapping the "餐饮" entry's card is expected to pass the bill name and the shown month to
        // the details screen.
        rv().findViewHolderForAdapterPosition(indexOf("餐饮")).itemView.findViewById(R.id.cardItem).performClick();
        Intent details = nextStarted();
        assertEquals("com.cytaria.all.accounting.ui.home.bill.BillDetailsEasyActivity", details.getComponent().getClassName());
        assertEquals("餐饮", details.getStringExtra("billName"));
        assertEquals(month(0), details.getStringExtra("chooseMonth"));
    }

    @Test
    public void loggedOutButtonsOpenTheLoginScreen() {
        launch();
        activity.findViewById(R.id.tv_chart).performClick();
        Intent login = nextStarted();
        assertEquals("com.cytaria.all.accounting.ui.login.LoginPhoneEasyActivity", login.getComponent().getClassName());
        // A logged-out tap is expected to open the login screen with fromTag 1.
        assertEquals(1, login.getIntExtra("fromTag", 0));
    }

    @Test
    public void monthPickerLoadsThePickedMonth() {
        TestLogin.loginPhone("13800000106");
        saveBill(month(-3) + "-01", "书籍", 2, "30");
        launch();
        activity.findViewById(R.id.ll_month_choose).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        String[] picked = month(-3).split("-");
        // DatePicker months are zero-based, so the picked MM is reduced by one. The day is fixed
        // at 1.
        dialog.updateDate(Integer.parseInt(picked[0]), Integer.parseInt(picked[1]) - 1, 1);
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(picked[1], text(R.id.tv_month));
        assertEquals("30.00", text(R.id.tv_expend));
    }

    @Test
    public void firstRunGuideFramesSearchChartAndAddOnce() {
        SPUtils.getInstance().put("isFirst", false);
        launch();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The guide is expected to be a single view added last to the content frame. Showing it
        // sets "isFirst" back to true, so it appears only once.
        View guide = content.getChildAt(content.getChildCount() - 1);
        assertFalse(guide instanceof ViewGroup);
        assertTrue(SPUtils.getInstance().getBoolean("isFirst", false));
        for (int i = 0; i < 3; i++) guide.performClick();
        // Three taps are expected to step through the three guide frames and then remove the
        // guide, leaving only the original content child.
        assertEquals(1, content.getChildCount());
    }

    @Test
    public void staleLoginIsResetOn501() {
        // A stored phone with a token the server does not know. The test expects the server to
        // answer 501, after which the app clears the phone, fetches a new token and shows the
        // logged-out state.
        MmkvUtil.set("phone", "13800000107");
        SPUtils.getInstance().put("token", "no-such-token");
        launch();
        // The token default is "no-such-token", so this clause holds only once a different token
        // has been stored.
        Waits.waitUntil(() -> MmkvUtil.getString("phone").isEmpty() && HomeTab.settled(home())
                && !SPUtils.getInstance().getString("token", "no-such-token").equals("no-such-token"));
        assertEquals("未登录", text(R.id.tv_name));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_no_login_hint).getVisibility());
    }

    @Test
    public void lockScreenOpensForATypeOneStartWithAPassword() throws Exception {
        TestLogin.loginPhone("13800000108");
        com.cytaria.all.accounting.bean.SetPasswordBean pass = new com.cytaria.all.accounting.bean.SetPasswordBean();
        pass.setPrivacyPassword("1234");
        pass.setConfirmPrivacyPassword("1234");
        EasyApiService api = new EasyRetrofitClient(1).getService();
        // The privacy password is set on the server for the logged-in user before the activity
        // starts.
        Suspend.<ApiResult<Object>>await(c -> api.setPassword(pass, c));
        // Built directly rather than through `launch`, because the lock screen is started instead
        // of waiting for the tab to settle; the extra "type" 1 is what this test's name ties the
        // lock to.
        controller = Robolectric.buildActivity(MainEasyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainEasyActivity.class).putExtra("type", 1)).setup();
        activity = controller.get();
        Waits.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent lock = nextStarted();
        assertEquals("com.cytaria.all.accounting.ui.home.setting.NumberPassEasyActivity", lock.getComponent().getClassName());
        assertTrue(lock.getBooleanExtra("isCode", false));
        // The password fetched at start is expected to be kept locally under "pass".
        assertEquals("1234", SharedPreUtils.getInstance().getParam("pass", ""));
    }

    @Test
    public void backTwiceLeaves() {
        launch();
        // The first back press only shows the toast; a second press in this test finishes the
        // activity.
        activity.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    // --- helpers -------------------------------------------------------------------------------

    private void launch() {
        controller = Robolectric.buildActivity(MainEasyActivity.class).setup();
        activity = controller.get();
        settle();
    }

    private HomeEasyFragment home() {
        return HomeTab.of(activity);
    }

    private void settle() {
        // Both a settled tab and a stored token are required. The one-second idle afterwards runs
        // delayed main-looper work such as tap debounces.
        Waits.waitUntil(() -> HomeTab.settled(home()) && !SPUtils.getInstance().getString("token", "").isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private RecyclerView rv() {
        return activity.findViewById(R.id.rv_month_bill);
    }

    /** The rows on screen, each as its visible texts joined by " | ". */
    private List<String> rows() {
        // HomeTab.rows joins the rows with newlines, one line per adapter row, newest first.
        return Arrays.asList(HomeTab.rows(activity).split("\n"));
    }

    private int indexOf(String text) {
        List<String> rows = rows();
        // A row matches when any of its " | "-separated fields equals the text exactly, and the
        // first match wins. The error lists all rows for diagnosis.
        for (int i = 0; i < rows.size(); i++) if (Arrays.asList(rows.get(i).split(" \\| ")).contains(text)) return i;
        throw new AssertionError(text + " not in " + rows);
    }

    /** Opens the row's swipe menu and taps its delete item. */
    private void swipeDelete(int position) {
        SwipeRecyclerView rv = (SwipeRecyclerView) rv();
        // Opens the menu from code instead of by a drag, then idles so the open animation finishes
        // before the menu is read.
        rv.smoothOpenRightMenu(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewGroup menu = rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.swipe_right);
        // The first menu item is expected to be the delete item, with its label in its first
        // child. The item itself takes the click.
        assertEquals("删除", ((TextView) ((ViewGroup) menu.getChildAt(0)).getChildAt(0)).getText().toString());
        menu.getChildAt(0).performClick();
        settle();
    }

    /** Pulls the list: down for the next month, up for the previous one. */
    private void pull(boolean down) {
        SmartRefreshLayout refresh = activity.findViewById(R.id.refresh);
        // autoRefresh stands for pulling down and autoLoadMore for pulling up. The two-second idle
        // lets the refresh layout's own delays run before `settle`.
        if (down) refresh.autoRefresh(); else refresh.autoLoadMore();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle();
        // The list slides in for 400 ms; the host draws no frames, so run the animation to its end.
        Animation slide = rv().getAnimation();
        if (slide != null) slide.getTransformation(AnimationUtils.currentAnimationTimeMillis() + 1000, new Transformation());
    }

    private Intent nextStarted() {
        // Takes the intent off the started-activity queue, so a second call sees the next start,
        // or null if there is none.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    /** "yyyy-MM" of the month this many months from now. */
    private static String month(int offset) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        // The offset may be negative, and Calendar.add carries across years: an offset of −3 from
        // January gives October of the year before.
        c.add(Calendar.MONTH, offset);
        return new SimpleDateFormat("yyyy-MM").format(c.getTime());
    }

    private static void saveBill(String date, String name, int type, String amount) {
        // Remarks are passed as null here, where BudgetTest passes "".
        TestLogin.saveBill(amount, date, name, type, null);
    }

    /** A month kept on the device with one expense, shaped as AppendBillEasyActivity keeps it. */
    private static LocalBillInfo local(String month, String day, String name, String amount) {
        LocalBillInfo info = new LocalBillInfo();
        // The month is stored as yyyy-MM; addEntry derives both date forms of each entry from it.
        info.setDate(month);
        HomeBillBean bean = new HomeBillBean();
        bean.setDailyBillDetailList(new ArrayList<>());
        info.setHomeBillBean(bean);
        addEntry(info, day, name, amount);
        return info;
    }

    private static void addEntry(LocalBillInfo info, String day, String name, String amount) {
        HomeBillBean bean = info.getHomeBillBean();
        HomeBillBean.DailyBillDetail detail = new HomeBillBean.DailyBillDetail();
        // Ids follow list position, starting at 1, so the second entry added to a month gets 2.
        // The book reuses that id both as its own id and as its dailyBillId.
        detail.setId(bean.getDailyBillDetailList().size() + 1);
        // The day header uses the "MM月DD日" form, while the book below carries the full yyyy-MM-DD
        // date.
        detail.setBillDate(info.getDate().substring(5) + "月" + day + "日");
        detail.setExpenditureAmount(amount);
        HomeBillBean.DailyBillDetail.UserAccountBook book = new HomeBillBean.DailyBillDetail.UserAccountBook();
        book.setId(detail.getId());
        book.setDailyBillId(detail.getId());
        book.setBillAmount(amount);
        book.setBillDate(info.getDate() + "-" + day);
        book.setBillName(name);
        book.setBillType(2);
        book.setBillTypeName("支出");
        detail.setUserAccountBooks(new ArrayList<>(Arrays.asList(book)));
        bean.getDailyBillDetailList().add(detail);
        // Totals are added as BigDecimal, which needs the current total to be a numeric string.
        // For example, 12.5 then 3 gives "15.5".
        bean.setTotalExpenditureAmount(new BigDecimal(bean.getTotalExpenditureAmount()).add(new BigDecimal(amount)).toString());
    }

    private static void storeLocal(LocalBillInfo... months) {
        // Replaces the whole stored list under "billInfoList", the key the tests read back.
        SharedPreUtils.getInstance().setDataList("billInfoList", Arrays.asList(months));
    }

    @Test
    public void deviceBillsStayWhenTheirUploadMeetsAStaleLogin() {
        storeLocal(local(month(0), "02", "餐饮", "12.5"));
        launch();
        // Logs in with a token the server rejects, after the tab has already settled with device
        // bills.
        MmkvUtil.set("phone", "13800000109");
        SPUtils.getInstance().put("token", "no-such-token");
        EventBus.getDefault().post(new FromLoginMsg(1));
        // The upload is expected to hit the stale login and show this toast.
        Waits.waitUntil(() -> "登录失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        settle();
        // The failed upload is expected to keep the device bill both in storage and on screen.
        assertEquals(1, SharedPreUtils.getInstance().getDataList("billInfoList", LocalBillInfo.class).size());
        assertEquals("12.5", text(R.id.tv_expend));
    }
}
