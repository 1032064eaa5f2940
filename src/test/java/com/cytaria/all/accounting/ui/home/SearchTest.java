/*
 * Robolectric tests of bill search on SearchEasyActivity against the test server. setUp logs in a
 * new phone number and saves a fixed set of bills. Each test types into the search box and waits
 * for the section adapter to hold the expected count of day headers plus bills. It then checks
 * paging, replacing a query, reloading after returning from details, clearing, the empty view,
 * offline pulls and a superseded query. row lays the list out so that view holders exist, and
 * network swaps the active connection.
 */
package com.cytaria.all.accounting.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.accounting.adapter.SearchSectionAdapter;

import com.cytaria.all.accounting.R;
import com.cytaria.all.accounting.testing.TestLogin;
import com.cytaria.all.accounting.testing.TestServer;
import com.cytaria.all.accounting.testing.Waits;
import com.cytaria.all.accounting.ui.home.bill.BillDetailsEasyActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * Searching bills by name (SearchEasyActivity) for a logged-in user: 16 "餐饮" bills on 15 days of
 * January 2024 (two on the 17th) and one on 1 February, plus a "交通" bill; the server pages 15 days.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * This is a static counter: while the class stays loaded, each setUp takes the next value, so
     * the first login uses 13900010001 (1 padded to four digits).
     */
    private static int users;
    private ActivityController<SearchEasyActivity> controller;
    private SearchEasyActivity activity;

    @Before
    public void setUp() {
        TestServer.start();
        TestLogin.loginPhone("1390001" + String.format("%04d", ++users));
        // Days 3 to 17 each get one 餐饮 expense whose amount equals the day, e.g. 17.00 on the
        // 17th.
        for (int day = 3; day <= 17; day++) {
            YearShareTest.save(String.valueOf(day), String.format("2024-01-%02d", day), "餐饮", 2);
        }
        // These are bills beyond the daily run: a second 餐饮 on the 17th, an income 工资 that a 餐
        // search does not list, one 餐饮 on the 2nd that falls past the first page, and one 交通 on
        // the 1st.
        YearShareTest.save("2.5", "2024-01-17", "餐饮", 2);
        YearShareTest.save("100", "2024-01-17", "工资", 1);
        YearShareTest.save("9", "2024-01-02", "餐饮", 2);
        YearShareTest.save("20", "2024-01-01", "交通", 2);
        controller = Robolectric.buildActivity(SearchEasyActivity.class).setup();
        activity = controller.get();
    }

    private SearchSectionAdapter adapter() {
        return activity.getSearchBillAdapter();
    }

    private void type(String text) {
        ((EditText) activity.findViewById(R.id.et_search)).setText(text);
    }

    private void typeAndWait(String text, int rows) {
        type(text);
        // This counts adapter entries, headers included, not screen rows.
        Waits.waitUntil(() -> adapter().getData().size() == rows);
    }

    private View row(int position) {
        RecyclerView list = activity.findViewById(R.id.xrv_bill_data);
        // Measuring and laying the list out at a fixed 1080 by 6000 pixels binds view holders
        // before one is looked up; an unbound position would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(View root, int id) {
        TextView view = root.findViewById(id);
        // Hidden fields read as empty, so a day header with no income shows an empty slot between
        // the pipes.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    @Test
    public void typingPartOfANameListsMatchesUnderTheirDays() {
        // First page: 15 days (17th .. 3rd), each a header and its bills; the 17th holds two.
        typeAndWait("餐", 15 + 16);
        // For the 17th, 17.00 plus 2.50 gives the 19.50 expense, and the income slot is blank
        // because the 工资 bill does not match.
        View header = row(0);
        assertEquals("2024年01月17日|星期三||支出：19.50", text(header, R.id.item_saracb_head_tv) + "|"
                + text(header, R.id.item_saracb_weekflag_tv) + "|" + text(header, R.id.item_saracb_income_tv)
                + "|" + text(header, R.id.item_saracb_expend_tv));
        // Within the day, the 2.50 bill comes before the 17.00 one, and expenses show with a minus
        // sign.
        assertEquals("餐饮 -2.50", text(row(1), R.id.item_sab_name_tv) + " " + text(row(1), R.id.item_sab_amount_tv));
        assertEquals("餐饮 -17.00", text(row(2), R.id.item_sab_name_tv) + " " + text(row(2), R.id.item_sab_amount_tv));
        assertEquals("2024年01月16日", text(row(3), R.id.item_saracb_head_tv));
    }

    @Test
    public void loadingMoreAddsTheNextPage() {
        typeAndWait("餐", 31);
        SmartRefreshLayout refresh = activity.findViewById(R.id.refresh);
        // The load-more listener is read from SmartRefreshLayout's private field and called
        // directly, instead of simulating a pull gesture.
        OnLoadMoreListener pullUp = ReflectionHelpers.getField(refresh, "mLoadMoreListener");
        pullUp.onLoadMore(refresh);
        // The second page adds the 2nd's header and its 9.00 bill, taking 31 entries to 33 at
        // indexes 31 and 32.
        Waits.waitUntil(() -> adapter().getData().size() == 33);
        assertEquals("2024年01月02日", adapter().getData().get(31).getSearchBillBean().getBillDate());
        assertEquals("9.00", adapter().getData().get(32).getUserAccountBook().getBillAmount());
    }

    @Test
    public void aNewQueryAfterLoadingMoreReplacesTheResults() {
        typeAndWait("餐", 31);
        SmartRefreshLayout refresh = activity.findViewById(R.id.refresh);
        ((OnLoadMoreListener) ReflectionHelpers.getField(refresh, "mLoadMoreListener")).onLoadMore(refresh);
        Waits.waitUntil(() -> adapter().getData().size() == 33);
        // The 交通 query yields one header and one bill, and nothing of the loaded 餐 pages remains.
        typeAndWait("交通", 2);
        assertEquals("2024年01月01日", adapter().getData().get(0).getSearchBillBean().getBillDate());
        assertEquals("交通", adapter().getData().get(1).getUserAccountBook().getBillName());
    }

    @Test
    public void comingBackFromDetailsAfterLoadingMoreReloadsTheFirstPage() {
        typeAndWait("餐", 31);
        SmartRefreshLayout refresh = activity.findViewById(R.id.refresh);
        ((OnLoadMoreListener) ReflectionHelpers.getField(refresh, "mLoadMoreListener")).onLoadMore(refresh);
        Waits.waitUntil(() -> adapter().getData().size() == 33);
        row(2).performClick();
        // Delivers result code 0 with no data for the details launch; the list then drops back to
        // the first page's 31 entries, starting again at the 17th.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, 0, null);
        Waits.waitUntil(() -> adapter().getData().size() == 31);
        assertEquals("2024年01月17日", adapter().getData().get(0).getSearchBillBean().getBillDate());
    }

    @Test
    public void clearingTheTextEmptiesTheList() {
        typeAndWait("餐", 31);
        type("");
        assertEquals(0, adapter().getData().size());
    }

    @Test
    public void aResultOpensItsDetails() {
        typeAndWait("餐", 31);
        row(2).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(BillDetailsEasyActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("餐饮 17.00 2024-01-17 支出", details.getStringExtra("billName") + " "
                + details.getStringExtra("billAmount") + " " + details.getStringExtra("billDate") + " "
                + details.getStringExtra("billTypeName"));
        // The billId extra must match the id of the clicked entry, index 2, which is the 17.00
        // bill.
        assertEquals(adapter().getData().get(2).getUserAccountBook().getId(), details.getLongExtra("billId", -1));
    }

    @Test
    public void aQueryWithNoMatchShowsTheEmptyView() {
        typeAndWait("餐", 31);
        type("旅行");
        Waits.waitUntil(() -> adapter().getData().isEmpty());
        // With no data, position 0 holds the adapter's empty layout, and its text is found through
        // its first TextView.
        View empty = row(0);
        assertSame(adapter().getEmptyLayout(), empty);
        assertEquals("暂无数据", YearShareTest.find(empty, TextView.class, null).getText().toString());
    }

    /** Takes the device off the network (null) or puts the given network back. */
    private static NetworkInfo network(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns the previous network so a caller can restore it; passing null leaves the device
        // with no active network.
        NetworkInfo old = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(info);
        return old;
    }

    @Test
    public void pullingWhileOfflineStopsTheSpinner() {
        typeAndWait("餐", 31);
        network(null);
        SmartRefreshLayout refresh = activity.findViewById(R.id.refresh);
        refresh.autoRefresh();
        // Runs three seconds of looper time; both pulls must end back at RefreshState.None rather
        // than keep spinning.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(RefreshState.None, refresh.getState());
        refresh.autoLoadMore();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(RefreshState.None, refresh.getState());
    }

    @Test
    public void aLoadMoreThatFailedIsFetchedByTheNextOne() {
        typeAndWait("餐", 31);
        SmartRefreshLayout refresh = activity.findViewById(R.id.refresh);
        OnLoadMoreListener pullUp = ReflectionHelpers.getField(refresh, "mLoadMoreListener");
        NetworkInfo online = network(null);
        // This offline load-more must not use up the next page, because the following online call
        // still brings the total from 31 to 33.
        pullUp.onLoadMore(refresh);
        network(online);
        pullUp.onLoadMore(refresh);
        Waits.waitUntil(() -> adapter().getData().size() == 33);
    }

    @Test
    public void aSearchReplacedByANewerOneNeverReachesTheList() throws InterruptedException {
        type("餐");
        // The first query's work is allowed to start before it is replaced and the activity is
        // destroyed.
        shadowOf(Looper.getMainLooper()).idle();
        type("交通");
        controller.pause().stop().destroy();
        // Fifty rounds of idling with 20 ms real sleeps give background responses about a second
        // to arrive; neither query may fill the adapter.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(0, adapter().getData().size());
    }
}
