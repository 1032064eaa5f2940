/*
 * Robolectric tests of the year overview and the share-card screen, drawn with native graphics on
 * a fixed screen so that bitmaps hold real pixels. openYear logs in, saves four bills across two
 * years and opens the 2024 screen. row and totals read the month list and the year totals as
 * strings. The tests pick another year, open and save a month's share card, share one bill from
 * its details, handle a year with no bills, and load the user's head picture from a local HTTP
 * server. save and find are also used by other tests in the package.
 */
package com.cytaria.all.accounting.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cytaria.all.accounting.R;
import com.cytaria.all.accounting.testing.TestLogin;
import com.cytaria.all.accounting.testing.TestServer;
import com.cytaria.all.accounting.testing.Waits;
import com.cytaria.all.accounting.ui.home.bill.BillDetailsEasyActivity;
import com.cytaria.all.accounting.ui.home.bill.BillEasyActivity;
import com.cytaria.all.accounting.util.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;

/** The year overview (BillEasyActivity) and the share picture (SharePicEasyActivity) for a logged-in user. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class YearShareTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    /**
     * Saves a bill with an empty remark; type 1 counts as income and type 2 as expense, as the
     * year totals below show.
     */
    static void save(String amount, String date, String name, int type) {
        TestLogin.saveBill(amount, date, name, type, "");
    }

    /** A user with bills in March and May 2024 and one in November 2023, on the 2024 year screen. */
    private static BillEasyActivity openYear(String phone) {
        TestLogin.loginPhone(phone);
        save("12.50", "2024-03-05", "餐饮", 2);
        save("1000", "2024-03-07", "工资", 1);
        save("30", "2024-05-10", "交通", 2);
        save("8.25", "2023-11-02", "水果", 2);
        // chooseMonth 2024-05 puts the screen on 2024, so the November 2023 bill is left out.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BillEasyActivity.class)
                .putExtra("chooseMonth", "2024-05");
        BillEasyActivity activity = Robolectric.buildActivity(BillEasyActivity.class, intent).setup().get();
        // Waits for two bound month rows, March and May.
        Waits.waitUntil(() -> rows(activity).getChildCount() == 2);
        return activity;
    }

    private static RecyclerView rows(BillEasyActivity a) {
        return a.findViewById(R.id.rv_year_bill);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Month, income, expense and balance of one row. */
    private static String row(BillEasyActivity a, int position) {
        View v = rows(a).findViewHolderForAdapterPosition(position).itemView;
        return text(v, R.id.tv_month) + " " + text(v, R.id.tv_income) + " " + text(v, R.id.tv_expenses) + " "
                + text(v, R.id.tv_balance);
    }

    private static String totals(BillEasyActivity a) {
        // Each amount is split over two views, a main part and a _dot part, which are concatenated
        // here in the order expense, income, balance.
        return text(a.getWindow().getDecorView(), R.id.tv_year_expend) + text(a.getWindow().getDecorView(), R.id.tv_year_expend_dot)
                + " " + text(a.getWindow().getDecorView(), R.id.tv_year_income) + text(a.getWindow().getDecorView(), R.id.tv_year_income_dot)
                + " " + text(a.getWindow().getDecorView(), R.id.tv_year_balance) + text(a.getWindow().getDecorView(), R.id.tv_year_balance_dot);
    }

    @Test
    public void yearScreenShowsTotalsAndOneRowPerMonth() {
        BillEasyActivity a = openYear("13900000001");
        assertEquals("2024", text(a.getWindow().getDecorView(), R.id.tv_choose_year));
        // For 2024, expense is 12.50 + 30 = 42.50, income is 1000.00, and balance is 1000 − 42.50
        // = 957.50.
        assertEquals("42.50 1000.00 957.50", totals(a));
        // Months run newest first, so May is row 0; each row's balance is its income minus its
        // expense.
        assertEquals("5月 0.00 30.00 -30.00", row(a, 0));
        assertEquals("3月 1000.00 12.50 987.50", row(a, 1));
    }

    @Test
    public void pickingAnotherYearReloads() {
        BillEasyActivity a = openYear("13900000002");
        a.findViewById(R.id.tv_choose_year).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // Takes the first NumberPicker in the dialog, which starts on the screen's year.
        NumberPicker years = find(picker.getWindow().getDecorView(), NumberPicker.class, null);
        assertEquals(2024, years.getValue());
        // As a swipe of the wheel does: the value changes and the listener hears of it.
        ReflectionHelpers.callInstanceMethod(years, "setValueInternal",
                ClassParameter.from(int.class, 2023), ClassParameter.from(boolean.class, true));
        find(picker.getWindow().getDecorView(), TextView.class, "确定").performClick();
        // Both the adapter count and the bound children must drop to 1, so the old year's rows are
        // gone from the screen as well.
        Waits.waitUntil(() -> rows(a).getAdapter().getItemCount() == 1 && rows(a).getChildCount() == 1);
        assertEquals("2023", text(a.getWindow().getDecorView(), R.id.tv_choose_year));
        // 2023 holds only the 8.25 expense, giving a balance of −8.25.
        assertEquals("8.25 0.00 -8.25", totals(a));
        assertEquals("11月 0.00 8.25 -8.25", row(a, 0));
    }

    @Test
    public void tappingAMonthOpensItsShareCardAndSavingWritesThePng() throws Exception {
        BillEasyActivity a = openYear("13900000003");
        // Row 1 is March, whose extras carry that month's income, expense and balance, with share
        // type 2.
        rows(a).findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(SharePicEasyActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(2, share.getIntExtra("share", 0));
        assertEquals("2024年3月", share.getStringExtra("time"));
        assertEquals("1000.00 12.50 987.50 0.00", share.getStringExtra("incomeAmount") + " "
                + share.getStringExtra("expenditureAmount") + " " + share.getStringExtra("balance") + " "
                + share.getStringExtra("agoBalance"));

        SharePicEasyActivity s = Robolectric.buildActivity(SharePicEasyActivity.class, share).setup().get();
        Bitmap card = s.getShareBitmap();
        assertNotNull(card);
        s.findViewById(R.id.ll_save).performClick();
        // Saving writes into a 全民记账 folder under FileUtils' directory, where the test expects
        // exactly one PNG.
        File[] saved = new File(FileUtils.INSTANCE.getDir(s), "全民记账").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        byte[] png = Files.readAllBytes(saved[0].toPath());
        // The card is drawn as RGB_565 (opaque, off-screen); the PNG holds the same pixels.
        assertTrue(BitmapFactory.decodeByteArray(png, 0, png.length).copy(card.getConfig(), false).sameAs(card));
    }

    @Test
    public void sharingOneBillFromItsDetailsShowsThatBillsCard() {
        // The details screen is built straight from intent extras, here an income bill of 3000.00.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), BillDetailsEasyActivity.class)
                .putExtra("billId", 7L).putExtra("billTypeName", "收入").putExtra("billName", "工资")
                .putExtra("billAmount", "3000.00").putExtra("billDate", "2024-03-20").putExtra("remarks", "");
        BillDetailsEasyActivity details = Robolectric.buildActivity(BillDetailsEasyActivity.class, open).setup().get();
        details.findViewById(R.id.iv_share).performClick();
        Intent share = shadowOf(details).getNextStartedActivity();
        SharePicEasyActivity s = Robolectric.buildActivity(SharePicEasyActivity.class, share).setup().get();
        // The card's picture arrives later, so the test waits for iv_pic to get a drawable before
        // reading the bitmap.
        Waits.waitUntil(() -> ((ImageView) s.findViewById(R.id.iv_pic)).getDrawable() != null);
        Bitmap card = s.getShareBitmap();
        // The card is 300 of the activity's own toPx units wide; the sample point sits 10 units
        // down at the horizontal centre.
        assertEquals(s.toPx(300f), card.getWidth());
        // An income bill's card sits on the income picture (green), not the expense one (orange).
        int head = card.getPixel(card.getWidth() / 2, s.toPx(10f));
        assertTrue(Color.green(head) > Color.red(head));
    }

    @Test
    public void aYearWithoutBillsShowsOnePlaceholderMonthThatStillShares() {
        TestLogin.loginPhone("13900000004");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BillEasyActivity.class)
                .putExtra("chooseMonth", "2022-07");
        BillEasyActivity a = Robolectric.buildActivity(BillEasyActivity.class, intent).setup().get();
        // A year with no bills still shows one month row, the chosen July.
        Waits.waitUntil(() -> rows(a).getChildCount() == 1);
        assertEquals("0.00 0.00 0.00", totals(a));
        // The placeholder row shows plain 0 amounts while the totals keep two decimals, and its
        // share intent carries agoBalance "0".
        assertEquals("7月 0 0 0", row(a, 0));
        rows(a).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals("0", share.getStringExtra("agoBalance"));
        assertNotNull(Robolectric.buildActivity(SharePicEasyActivity.class, share).setup().get().getShareBitmap());
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static boolean hasBlue(Bitmap card) {
        // Reads every pixel and looks for one that is near pure blue: blue above 200, red and
        // green both below 40.
        int[] pixels = new int[card.getWidth() * card.getHeight()];
        card.getPixels(pixels, 0, card.getWidth(), 0, 0, card.getWidth(), card.getHeight());
        for (int p : pixels) {
            if (Color.blue(p) > 200 && Color.red(p) < 40 && Color.green(p) < 40) return true;
        }
        return false;
    }

    @Test
    public void aMonthCardShowsTheUsersHeadPicture() throws Exception {
        // A 40×40 solid blue PNG is served as the head picture, so its presence on the card can be
        // detected by colour.
        Bitmap blue = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        blue.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system pick a free port on the loopback address; the port is read back
        // to build the URL.
        HttpServer pictures = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pictures.createContext("/head.png", x -> {
            x.sendResponseHeaders(200, png.size());
            x.getResponseBody().write(png.toByteArray());
            x.close();
        });
        pictures.start();
        try {
            // The platform starts the manifest's providers with the app; the host does not.
            Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
            TestLogin.loginPhone("13900000005")
                    .setHeadPicture("http://127.0.0.1:" + pictures.getAddress().getPort() + "/head.png");
            Intent share = new Intent(RuntimeEnvironment.getApplication(), SharePicEasyActivity.class)
                    .putExtra("share", 2).putExtra("time", "2024年3月").putExtra("incomeAmount", "1000.00")
                    .putExtra("expenditureAmount", "12.50").putExtra("balance", "987.50").putExtra("agoBalance", "0.00");
            SharePicEasyActivity s = Robolectric.buildActivity(SharePicEasyActivity.class, share).setup().get();
            // Picasso's dispatcher batches its results for 200 ms of the host's clock.
            for (int i = 0; i < 100 && !hasBlue(s.getShareBitmap()); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            assertTrue(hasBlue(s.getShareBitmap()));
        } finally {
            // Stops the server with no delay, whether or not the assertion passed.
            pictures.stop(0);
        }
    }
}
