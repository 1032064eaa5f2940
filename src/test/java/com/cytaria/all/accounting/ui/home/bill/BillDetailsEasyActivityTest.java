/*
 * Drives the bill details screen: bills are added through the add screen with BillScreens, then
 * opened with the extras the home tab passes. Each bill is then edited, moved to another date or
 * deleted, and the day and month totals the home tab reads are checked afterwards. The same steps
 * run once without login, where bills are stored on the device, and once logged in, where they go
 * to the server. The add screen's result is delivered back to the details screen by hand with
 * receiveResult, since Robolectric does not pass results between activities on its own.
 */
package com.cytaria.all.accounting.ui.home.bill;

import static com.cytaria.all.accounting.ui.home.bill.BillScreens.append;
import static com.cytaria.all.accounting.ui.home.bill.BillScreens.assertMoney;
import static com.cytaria.all.accounting.ui.home.bill.BillScreens.click;
import static com.cytaria.all.accounting.ui.home.bill.BillScreens.day;
import static com.cytaria.all.accounting.ui.home.bill.BillScreens.keys;
import static com.cytaria.all.accounting.ui.home.bill.BillScreens.later;
import static com.cytaria.all.accounting.ui.home.bill.BillScreens.month;
import static com.cytaria.all.accounting.ui.home.bill.BillScreens.pickDate;
import static com.cytaria.all.accounting.ui.home.bill.BillScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import com.cytaria.all.accounting.R;
import com.cytaria.all.accounting.bean.HomeBillBean.DailyBillDetail.UserAccountBook;
import com.cytaria.all.accounting.testing.TestLogin;
import com.cytaria.all.accounting.testing.TestServer;
import com.cytaria.all.accounting.testing.Waits;
import com.cytaria.all.accounting.ui.home.SharePicEasyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class BillDetailsEasyActivityTest {

    @Before
    public void setUp() {
        // The server is started before each test, so logged-in requests have something to answer
        // them.
        TestServer.start();
    }

    @Test
    public void showsEditsAndDeletesABillOnTheDevice() {
        showsEditsAndDeletes();
    }

    @Test
    public void showsEditsAndDeletesABillOnline() {
        // Logging in changes where month() reads from, so the same assertions then check server
        // data.
        TestLogin.loginPhone("13900000031");
        showsEditsAndDeletes();
    }

    private void showsEditsAndDeletes() {
        // Month 3 here is March, as the 2023-03 key shows, and both bills fall on the same day.
        append(R.id.ll_expend, R.id.rb_food, "20", "午饭", 2023, 3, 15);
        append(R.id.ll_expend, R.id.rb_buy_goods, "30", "", 2023, 3, 15);
        BillDetailsEasyActivity d = open("2023-03", "03月15日", "餐饮");
        assertEquals("支出 餐饮 2023-03-15 午饭", text(d, R.id.tv_type_name) + " " + text(d, R.id.tv_bill_name)
                + " " + text(d, R.id.tv_time) + " " + text(d, R.id.tv_remarks));
        assertMoney("20", text(d, R.id.tv_amount));

        // Changing the amount to 25 raises the day and month totals to 25 + 30 = 55.
        edit(d, "25", null);
        assertMoney("25", text(d, R.id.tv_amount));
        assertMoney("55", day("2023-03", "03月15日").getExpenditureAmount());
        assertMoney("55", month("2023-03").getTotalExpenditureAmount());

        // Moving the bill to April 2 takes 25 out of March, leaving 30, and creates an April day
        // of 25.
        edit(d, null, new int[]{2023, 4, 2});
        assertEquals("2023-04-02", text(d, R.id.tv_time));
        assertMoney("30", day("2023-03", "03月15日").getExpenditureAmount());
        assertMoney("30", month("2023-03").getTotalExpenditureAmount());
        assertMoney("25", day("2023-04", "04月02日").getExpenditureAmount());
        assertMoney("25", month("2023-04").getTotalExpenditureAmount());

        // Deleting the only April bill removes that day entirely and zeroes April's total, while
        // March keeps its 30.
        delete(d);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertNull(day("2023-04", "04月02日"));
        assertMoney("0", month("2023-04").getTotalExpenditureAmount());
        assertMoney("30", month("2023-03").getTotalExpenditureAmount());
    }

    @Test
    public void shareOpensTheSharePictureWithTheBill() {
        Intent bill = new Intent().putExtra("billTypeName", "收入").putExtra("billName", "工资")
                .putExtra("billAmount", "3000.00").putExtra("billDate", "2023-03-20");
        // Only display extras are given, with no bill id.
        BillDetailsEasyActivity d = Robolectric.buildActivity(BillDetailsEasyActivity.class, bill).setup().get();
        // An income bill gets the orange title bar.
        assertEquals(d.getColor(R.color.bill_title_orange),
                ((ColorDrawable) d.findViewById(R.id.rl_title).getBackground()).getColor());
        ImageView icon = d.findViewById(R.id.iv_type);
        // The type icon is not set by setup() itself, so the test waits until it appears before
        // sharing.
        Waits.waitUntil(() -> icon.getDrawable() != null);
        click(d, R.id.iv_share);
        Intent share = shadowOf(d).getNextStartedActivity();
        assertEquals(SharePicEasyActivity.class.getName(), share.getComponent().getClassName());
        // The share screen receives share = 1 plus the bill's name, type name, amount and date
        // unchanged.
        assertEquals("1 工资 收入 3000.00 2023-03-20", share.getIntExtra("share", 0) + " " + share.getStringExtra("billName")
                + " " + share.getStringExtra("billTypeName") + " " + share.getStringExtra("billAmount")
                + " " + share.getStringExtra("billDate"));
    }

    /** Ids given on the device stay unique after a delete, so a delete hits the bill that was opened. */
    @Test
    public void aLocalDeleteAfterAnEarlierDeleteHitsTheOpenedBill() {
        append(R.id.ll_expend, R.id.rb_food, "10", "", 2023, 5, 1);
        append(R.id.ll_expend, R.id.rb_buy_goods, "20", "", 2023, 5, 1);
        // 餐饮 is deleted first, then 水果 is added on the same day and deleted; only the 购物 bill of
        // 20 may remain.
        delete(open("2023-05", "05月01日", "餐饮"));
        append(R.id.ll_expend, R.id.rb_fruit, "30", "", 2023, 5, 1);
        delete(open("2023-05", "05月01日", "水果"));
        UserAccountBook left = day("2023-05", "05月01日").getUserAccountBooks().get(0);
        assertEquals("购物", left.getBillName());
        assertMoney("20", day("2023-05", "05月01日").getExpenditureAmount());
    }

    @Test
    public void aFailedOnlineDeleteShowsTheErrorAndStays() throws Exception {
        TestLogin.loginPhone("13900000041");
        append(R.id.ll_expend, R.id.rb_food, "10", "", 2023, 6, 1);
        BillDetailsEasyActivity d = open("2023-06", "06月01日", "餐饮");
        // Port 0 binds any free port. Closing the socket at the end of the try leaves a port that
        // nothing listens on, and the API host property points there, so the delete request cannot
        // connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("accounting.api.host", "http://localhost:" + closed.getLocalPort() + "/");
        }
        // Clears earlier toasts, so the wait below ends only on a toast shown after this point.
        ShadowToast.reset();
        click(d, R.id.tv_delete);
        // The confirmation dialog has its own tv_delete button, and this click confirms the
        // delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();
        Waits.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Exception"));
        // On failure the screen shows the exception text and stays open.
        assertFalse(d.isFinishing());
    }

    /** Opens the details of a bill as the home tab does, from the month's data. */
    private static BillDetailsEasyActivity open(String month, String day, String name) {
        // The first bill with the given name on that day is used, and an AssertionError is thrown
        // if there is none. day() returns null for a missing day, which throws a
        // NullPointerException here.
        for (UserAccountBook b : day(month, day).getUserAccountBooks()) {
            if (!b.getBillName().equals(name)) continue;
            // chooseMonth carries the month key, such as 2023-03, along with the bill's stored
            // fields.
            Intent i = new Intent().putExtra("billId", b.getId()).putExtra("dailyBillId", b.getDailyBillId())
                    .putExtra("billTypeName", b.getBillTypeName()).putExtra("billName", b.getBillName())
                    .putExtra("billAmount", b.getBillAmount()).putExtra("billDate", b.getBillDate())
                    .putExtra("remarks", b.getRemarks()).putExtra("chooseMonth", month);
            return Robolectric.buildActivity(BillDetailsEasyActivity.class, i).setup().get();
        }
        throw new AssertionError(name + " not found");
    }

    /** 编辑: the add screen opens in edit mode; its result comes back to the details screen. */
    private static void edit(BillDetailsEasyActivity d, String keys, int[] date) {
        // Moves past the buttons' double-tap guard, since the previous click may still be within
        // it.
        later();
        click(d, R.id.tv_editor);
        // The editor button starts the add screen for a result, and its intent is reused to build
        // that screen.
        ShadowActivity.IntentForResult started = shadowOf(d).getNextStartedActivityForResult();
        AppendBillEasyActivity a = Robolectric.buildActivity(AppendBillEasyActivity.class, started.intent).setup().get();
        // A null argument leaves that field as it was.
        if (keys != null) keys(a, keys);
        if (date != null) pickDate(a, date);
        click(a, R.id.tv_finish);
        Waits.waitUntil(a::isFinishing);
        // Delivers the add screen's result code and data back to the details screen as if it had
        // returned.
        shadowOf(d).receiveResult(started.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
    }

    private static void delete(BillDetailsEasyActivity d) {
        // After a confirmed delete the details screen finishes, and the wait holds until it has.
        later();
        click(d, R.id.tv_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();
        Waits.waitUntil(d::isFinishing);
    }
}
