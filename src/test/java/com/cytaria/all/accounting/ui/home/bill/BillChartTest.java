/*
 * Checks the statistics screen and the category details screen for a newly logged-in user. Each
 * test saves bills dated from today, opens a screen and reads back totals, averages, chart points,
 * ranking rows, popups and the intents that taps start. Screens load their data asynchronously, so
 * after opening a screen or clicking something that reloads it, each test polls with waitUntil
 * until the shown text or list reaches the expected state. monday is set before every test and
 * anchors the week cases; the month and year cases take their dates from the current month and
 * year.
 */
package com.cytaria.all.accounting.ui.home.bill;

import static com.cytaria.all.accounting.testing.Waits.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cytaria.all.accounting.R;
import com.cytaria.all.accounting.testing.TestLogin;
import com.cytaria.all.accounting.util.SPUtils;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

/** The statistics screen (J9–J11) for a logged-in user, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BillChartTest {

    /** Monday of this week as the app and the server count weeks: the Monday..Sunday that holds today. */
    private Calendar monday;

    @Before
    public void logIn() {
        // The random part lies between 10000000 and 99999998, which gives an 11-digit number that
        // changes from run to run, so bills saved by earlier tests most likely belong to another
        // account.
        TestLogin.loginPhone("139" + (10000000 + new Random().nextInt(89999999)));
        Calendar now = Calendar.getInstance();
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so (d + 5) % 7 is the number of days back
        // to Monday. Monday (2) gives 0, Wednesday (4) gives 2 and Sunday (1) gives 6, which keeps
        // a Sunday in the week that began six days earlier.
        monday = plusDays(now, -((now.get(Calendar.DAY_OF_WEEK) + 5) % 7));
    }

    @Test
    public void weekShowsTotalAverageRankingAndPointsForExpensesAndIncome() {
        weekBills();
        BillChartEasyActivity chart = open();

        // Only type 2 bills dated Monday..Sunday count: 30 + 20 + 50 = 100, without the 99 on the
        // Sunday before or the income. The mean divides by all 7 days: 100 / 7 = 14.2857, shown as
        // 14.29.
        assertEquals("总支出：100.00", text(chart, R.id.tv_amount));
        assertEquals("平均值：14.29", text(chart, R.id.tv_mean));
        // There is one point per weekday: Monday 30 + 20 = 50, Wednesday 50, every other day 0.
        assertEquals(Arrays.asList(50f, 0f, 50f, 0f, 0f, 0f, 0f), points(chart));
        RecyclerView ranking = chart.findViewById(R.id.rv_chart);
        // Categories are ranked by their week total, 餐饮 30 + 50 = 80 above 交通 20, and each row
        // shows its share of the 100.
        assertEquals(Arrays.asList("餐饮", "交通"), texts(ranking, R.id.tv_itemtype));
        assertEquals(Arrays.asList("80.00", "20.00"), texts(ranking, R.id.tv_itemmoney));
        assertEquals(Arrays.asList("80%", "20%"), texts(ranking, R.id.tv_itemtime));

        // Switching to income reloads asynchronously, so the test waits for the label prefix to
        // change before it reads the income values.
        chart.findViewById(R.id.ll_income).performClick();
        waitUntil(() -> text(chart, R.id.tv_amount).startsWith("总收入"));
        assertEquals("总收入：1000.00", text(chart, R.id.tv_amount));
        assertEquals("收入排行榜", text(chart, R.id.tv_hint));
        assertEquals(Arrays.asList("工资"), texts(ranking, R.id.tv_itemtype));
    }

    @Test
    public void monthShowsOnePointPerDay() {
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // The bills on the 1st and 2nd of this month count; the one on the last day of the
        // previous month must not.
        bill("餐饮", 2, "10", first);
        bill("医疗", 2, "5", plusDays(first, 1));
        bill("购物", 2, "7", plusDays(first, -1));
        BillChartEasyActivity chart = open();

        chart.findViewById(R.id.tv_month).performClick();
        waitUntil(() -> text(chart, R.id.tv_amount).equals("总支出：15.00"));
        // The mean divides by the number of days in the month, not by the days that have bills. In
        // a 31-day month, 15 / 31 = 0.4838 rounds half up to 0.48.
        int days = first.getActualMaximum(Calendar.DAY_OF_MONTH);
        assertEquals("平均值：" + new BigDecimal(15).divide(new BigDecimal(days), 2, BigDecimal.ROUND_HALF_UP),
                text(chart, R.id.tv_mean));
        List<Float> points = points(chart);
        // There is a point for every day of the month; the first three are the 1st, the 2nd and an
        // empty 3rd.
        assertEquals(days, points.size());
        assertEquals(Arrays.asList(10f, 5f, 0f), points.subList(0, 3));
        assertEquals(Arrays.asList("餐饮", "医疗"), texts(chart.findViewById(R.id.rv_chart), R.id.tv_itemtype));
    }

    @Test
    public void yearAndAnotherPeriodInTheStripReload_andWeekComesBackToThisYear() {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // day() takes a Calendar month constant, so these dates are this year's January 1 and
        // February 1 and last year's December 31.
        bill("餐饮", 2, "40", day(year, Calendar.JANUARY, 1));
        bill("餐饮", 2, "60", day(year, Calendar.FEBRUARY, 1));
        bill("购物", 2, "99", day(year - 1, Calendar.DECEMBER, 31));
        BillChartEasyActivity chart = open();

        chart.findViewById(R.id.tv_year).performClick();
        waitUntil(() -> text(chart, R.id.tv_amount).equals("总支出：100.00"));
        // The year mean divides by 12 months: 100 / 12 = 8.333, shown as 8.33. The points are per
        // month: January 40, February 60.
        assertEquals("平均值：8.33", text(chart, R.id.tv_mean));
        assertEquals(12, points(chart).size());
        assertEquals(Arrays.asList(40f, 60f, 0f), points(chart).subList(0, 3));

        RecyclerView strip = chart.findViewById(R.id.rv_time);
        // The period strip lists last year, then this year; tapping its first row reloads with
        // only last year's 99.
        assertEquals(Arrays.asList("去年", "今年"), texts(strip, R.id.tv_itemdate));
        strip.getChildAt(0).performClick();
        waitUntil(() -> text(chart, R.id.tv_amount).equals("总支出：99.00"));
        assertEquals(Arrays.asList("购物"), texts(chart.findViewById(R.id.rv_chart), R.id.tv_itemtype));

        // After viewing last year, choosing week must return to the current week, so the first
        // period starts on this test's Monday.
        chart.findViewById(R.id.tv_week).performClick();
        waitUntil(() -> chart.getStatisticsDataList().size() == 7);
        assertEquals(ymd(monday), chart.getStatisticsDataList().get(0).getIndexStartDate());
    }

    @Test
    public void tappingAPointWithBillsShowsItsTopBills() {
        weekBills();
        BillChartEasyActivity chart = open();

        // Index 0 is Monday, which holds 30 + 20 of expenses. The popup fills its list
        // asynchronously, so the wait also requires both rows to be bound.
        tapPoint(chart, 0);
        waitUntil(() -> chart.getPopupWindow() != null && chart.getPopupWindow().isShowing()
                && texts(popupList(chart), R.id.tv_type_name).size() == 2);
        View popup = chart.getPopupWindow().getContentView();
        assertEquals("当日总支出：50.00", ((TextView) popup.findViewById(R.id.tv_type_amount)).getText().toString());
        assertEquals(Arrays.asList("餐饮", "交通"), texts(popupList(chart), R.id.tv_type_name));
        // Rows are that day's bills, largest first, and each date is shown in slash form, unlike
        // the yyyy-MM-dd form the bills were saved with.
        assertEquals(Arrays.asList("30.00", "20.00"), texts(popupList(chart), R.id.tv_type_money));
        assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(monday.getTime()),
                texts(popupList(chart), R.id.tv_date).get(0));

        // Tuesday has no bills, so the popup shows its empty-state view.
        tapPoint(chart, 1);
        waitUntil(() -> chart.getPopupWindow().isShowing());
        assertEquals(View.VISIBLE, chart.getPopupWindow().getContentView().findViewById(R.id.ll_no_amount).getVisibility());
    }

    @Test
    public void aCategoryOpensItsDetails() {
        weekBills();
        BillChartEasyActivity chart = open();

        RecyclerView ranking = chart.findViewById(R.id.rv_chart);
        // Adapter position 1 holds the top category, 餐饮, as the billName extra confirms. The week
        // view sends statisticsMode 1 and the current year to the details screen.
        ranking.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(chart).getNextStartedActivity();
        assertEquals(BillChartDetailsEasyActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("餐饮", intent.getStringExtra("billName"));
        assertEquals(2, intent.getIntExtra("billType", 0));
        assertEquals(1, intent.getIntExtra("statisticsMode", 0));
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), intent.getIntExtra("year", 0));
    }

    @Test
    public void incomeRankingUsesTheIncomeIconsOfGiftMoneyAndOther() {
        bill("礼金", 1, "30", monday);
        bill("礼金", 2, "20", monday);
        BillChartEasyActivity chart = open();
        RecyclerView ranking = chart.findViewById(R.id.rv_chart);
        // The number is the resource id that the first row's icon background was created from. The
        // same name 礼金 gets a different resource once the ranking shows income.
        assertEquals(2131492917, iconOfFirstRow(ranking));

        chart.findViewById(R.id.ll_income).performClick();
        waitUntil(() -> text(chart, R.id.tv_amount).equals("总收入：30.00"));
        assertEquals(2131492939, iconOfFirstRow(ranking));
    }

    @Test
    @Config(qualifiers = "w360dp-h1200dp")
    public void categoryDetailsShowItsTotalAndBillsByAmountAndByDate_paged_andARowOpensTheBill() {
        // Amounts run 1..21, with odd ones on Monday and even ones on Wednesday. Monday sums 1 + 3
        // + ... + 21 = 121 and Wednesday sums 2 + 4 + ... + 20 = 110, so 231 in all; the 交通 bill
        // is outside the category.
        for (int i = 1; i <= 21; i++) bill("餐饮", 2, String.valueOf(i), plusDays(monday, i % 2 == 0 ? 2 : 0));
        bill("交通", 2, "5", monday);
        Intent intent = new Intent().putExtra("billName", "餐饮").putExtra("billType", 2)
                .putExtra("statisticsMode", 1).putExtra("year", Calendar.getInstance().get(Calendar.YEAR));
        BillChartDetailsEasyActivity details =
                Robolectric.buildActivity(BillChartDetailsEasyActivity.class, intent).setup().get();
        // texts() reads only rows that are laid out, and the tall-screen qualifier lets several
        // rows be laid out. The first page holds 20 of the 21 bills.
        RecyclerView list = details.findViewById(R.id.rv_bill_detail);
        waitUntil(() -> details.getBillDetailsList().size() == 20 && texts(list, R.id.tv_itemmoney).size() > 2);

        assertEquals("餐饮", text(details, R.id.tv_title));
        int unselected = ((TextView) details.findViewById(R.id.tv_month)).getCurrentTextColor();
        assertTrue("a dark text", Math.max(Color.red(unselected), Math.max(Color.green(unselected), Color.blue(unselected))) < 0x40);
        assertEquals("总支出：231.00", text(details, R.id.tv_amount));
        // The mean is 231 / 7 days = 33.00.
        assertEquals("平均值：33.00", text(details, R.id.tv_mean));
        assertEquals(Arrays.asList(121f, 0f, 110f, 0f, 0f, 0f, 0f), points(details));
        // By-amount order puts the largest first; 21 / 231 = 9.09%, shown as 9%.
        assertEquals(Arrays.asList("21.00", "20.00", "19.00"), texts(list, R.id.tv_itemmoney).subList(0, 3));
        assertEquals("9%", texts(list, R.id.tv_itemtime).get(0));

        // By-date order starts with Wednesday's bills, largest first: 20, then 18.
        details.findViewById(R.id.tv_time_rank).performClick();
        String wednesday = ymd(plusDays(monday, 2));
        waitUntil(() -> texts(list, R.id.tv_itemmoney).get(0).equals("20.00"));
        assertEquals(Arrays.asList("20.00", "18.00"), texts(list, R.id.tv_itemmoney).subList(0, 2));

        ((SmartRefreshLayout) details.findViewById(R.id.refresh)).autoLoadMore();
        // Loading more fetches the 21st bill, after which both the list and the adapter hold all
        // 21.
        waitUntil(() -> details.getBillDetailsList().size() == 21);
        assertEquals(21, details.getBillChartDetailsAdapter().getData().size());

        // The row at position 1 is the first bill in the current by-date order, Wednesday's 20,
        // and its intent carries that amount, date and type name.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent bill = shadowOf(details).getNextStartedActivity();
        assertEquals(BillDetailsEasyActivity.class.getName(), bill.getComponent().getClassName());
        assertEquals("20.00", bill.getStringExtra("billAmount"));
        assertEquals(wednesday, bill.getStringExtra("billDate"));
        assertEquals("支出", bill.getStringExtra("billTypeName"));
    }

    @Test
    @Config(qualifiers = "w360dp-h1200dp")
    public void aFailedRefreshKeepsTheRowsItsTapsOpen() {
        bill("餐饮", 2, "30", monday);
        Intent intent = new Intent().putExtra("billName", "餐饮").putExtra("billType", 2)
                .putExtra("statisticsMode", 1).putExtra("year", Calendar.getInstance().get(Calendar.YEAR));
        BillChartDetailsEasyActivity details =
                Robolectric.buildActivity(BillChartDetailsEasyActivity.class, intent).setup().get();
        RecyclerView list = details.findViewById(R.id.rv_bill_detail);
        waitUntil(() -> texts(list, R.id.tv_itemmoney).size() == 1);

        // Replacing the stored token makes the next request fail, and the sort switch triggers
        // that request.
        SPUtils.getInstance().put("token", "expired");
        details.findViewById(R.id.tv_time_rank).performClick();
        // The failed reload starts another activity. Polling getNextStartedActivity also removes
        // that intent from the queue, so the read below sees only what the row tap starts.
        waitUntil(() -> shadowOf(details).getNextStartedActivity() != null);
        // The row loaded before the failure must still respond to a tap and open its bill.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(BillDetailsEasyActivity.class.getName(),
                shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "w360dp-h1200dp")
    public void comingBackFromABillAfterLoadingMoreReloadsTheFirstPage() {
        // All 21 bills fall on Monday, so the pages hold 20 and 1.
        for (int i = 1; i <= 21; i++) bill("餐饮", 2, String.valueOf(i), monday);
        BillChartDetailsEasyActivity details = openDetails();
        waitUntil(() -> details.getBillDetailsList().size() == 20);
        ((SmartRefreshLayout) details.findViewById(R.id.refresh)).autoLoadMore();
        waitUntil(() -> details.getBillDetailsList().size() == 21);

        RecyclerView list = details.findViewById(R.id.rv_bill_detail);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Returning RESULT_OK from the bill screen must drop the second page and reload the first:
        // 20 rows, headed by the largest, 21.00.
        shadowOf(details).receiveResult(shadowOf(details).getNextStartedActivity(), Activity.RESULT_OK, null);
        waitUntil(() -> details.getBillDetailsList().size() == 20);
        assertEquals("21.00", details.getBillDetailsList().get(0).getBillAmount().toString());
    }

    @Test
    public void aPopupThatDoesNotFitRightOfThePointIsMovedLeftWithItsArrowOnThePoint() {
        bill("餐饮", 2, "30", monday);
        BillChartDetailsEasyActivity details = openDetails();
        waitUntil(() -> details.getStatisticsDataList() != null && details.getBillDetailsList().size() == 1);

        // Index 6 is Sunday, the last point at the chart's right edge, where a popup placed to the
        // right of the point would run off the screen.
        Highlight h = tapPoint(details, 6);
        waitUntil(() -> details.getPopupWindow() != null && details.getPopupWindow().isShowing());
        View content = details.getPopupWindow().getContentView();
        WindowManager.LayoutParams window = (WindowManager.LayoutParams) content.getRootView().getLayoutParams();
        int[] chart = new int[2];
        details.findViewById(R.id.line_chart).getLocationOnScreen(chart);
        int arrow = ((ViewGroup.MarginLayoutParams) content.findViewById(R.id.iv_bottom).getLayoutParams()).leftMargin;
        // The popup's right edge must stay within the display width.
        assertTrue("inside the screen", window.x + content.getMeasuredWidth() <= details.getResources().getDisplayMetrics().widthPixels);
        // The arrow's left margin is measured from the popup's left edge, so window.x + margin is
        // the arrow's screen x. It must sit 10 px left of the point's x in screen coordinates.
        assertEquals(chart[0] + (int) h.getXPx() - 10, window.x + arrow);
    }

    // --- helpers

    private static BillChartDetailsEasyActivity openDetails() {
        // Opens the details of 餐饮 expenses in mode 1 for this year, with the same extras the
        // ranking row sends.
        Intent intent = new Intent().putExtra("billName", "餐饮").putExtra("billType", 2)
                .putExtra("statisticsMode", 1).putExtra("year", Calendar.getInstance().get(Calendar.YEAR));
        return Robolectric.buildActivity(BillChartDetailsEasyActivity.class, intent).setup().get();
    }

    private static int iconOfFirstRow(RecyclerView ranking) {
        // Position 1 is the first ranking row; getCreatedFromResId returns the resource that the
        // background drawable was loaded from.
        View icon = ranking.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_itemtype);
        return shadowOf(icon.getBackground()).getCreatedFromResId();
    }

    /** Expenses on Monday (餐饮 30, 交通 20) and Wednesday (餐饮 50), one on the Sunday before, income on Monday. */
    private void weekBills() {
        bill("餐饮", 2, "30", monday);
        bill("交通", 2, "20", monday);
        bill("餐饮", 2, "50", plusDays(monday, 2));
        bill("购物", 2, "99", plusDays(monday, -1));
        bill("工资", 1, "1000", monday);
    }

    static void bill(String name, int type, String amount, Calendar day) {
        // The date is saved in yyyy-MM-dd form, with an empty remark.
        TestLogin.saveBill(amount, ymd(day), name, type, "");
    }

    private static BillChartEasyActivity open() {
        // Returns only once both the expense total and the week list exist, so tests never read a
        // screen that has not loaded yet.
        BillChartEasyActivity chart = Robolectric.buildActivity(BillChartEasyActivity.class).setup().get();
        waitUntil(() -> text(chart, R.id.tv_amount).startsWith("总支出") && chart.getWeekList() != null);
        return chart;
    }

    private static Highlight tapPoint(android.app.Activity activity, int index) {
        LineChart chart = activity.findViewById(R.id.line_chart);
        // Seven points spread over the width sit at width * index / 6, so index 0 is at the left
        // edge and 6 at the right. The assertion checks that this touch point found the wanted
        // entry.
        Highlight h = chart.getHighlightByTouchPoint(chart.getWidth() * index / 6f, chart.getHeight() / 2f);
        assertEquals(index, (int) h.getX());
        // A down and an up at the highlight's pixel position, 10 ms apart, make one tap on that
        // point.
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, h.getXPx(), h.getYPx(), 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, h.getXPx(), h.getYPx(), 0));
        return h;
    }

    private static RecyclerView popupList(BillChartEasyActivity chart) {
        return chart.getPopupWindow().getContentView().findViewById(R.id.rv_chart_list);
    }

    static List<Float> points(android.app.Activity activity) {
        // Reads the y values of the first data set, one per point, in entry order.
        LineDataSet set = ((LineChart) activity.findViewById(R.id.line_chart)).getData().getDataSetByIndex(0);
        List<Float> ys = new ArrayList<>();
        for (int i = 0; i < set.getEntryCount(); i++) ys.add(set.getEntryForIndex(i).getY());
        return ys;
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts of the views with this id in the list's rows, top to bottom. */
    static List<String> texts(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows without a view of this id are skipped, and only rows currently attached to the
            // list are read.
            TextView t = list.getChildAt(i).findViewById(id);
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }

    static Calendar plusDays(Calendar day, int days) {
        // Works on a clone, so the caller's Calendar, such as the shared monday, is not changed by
        // add.
        Calendar c = (Calendar) day.clone();
        c.add(Calendar.DAY_OF_MONTH, days);
        return c;
    }

    static Calendar day(int year, int month, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes the time fields, so the result is midnight of that date; month is a
        // Calendar constant counted from 0.
        c.clear();
        c.set(year, month, dayOfMonth);
        return c;
    }

    static String ymd(Calendar day) {
        // Uses the same yyyy-MM-dd form that bills are saved with and that getIndexStartDate is
        // compared against.
        return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
    }
}
