/*
 * Robolectric tests of BudgetEasyActivity for the current month, run against the local test
 * server. Each test logs a phone user in and saves expense bills through the app's own service
 * before opening the screen, so the budget cards can show figures taken from those bills. The
 * helpers `add` and `enterAmount` drive the two dialogs that set a budget: a list of names, then
 * an amount. The helpers `card`, `cards` and `text` read the budget RecyclerView. All bills are
 * dated in `month`, the same month passed to the screen, so the screen sees them.
 */
package com.cytaria.all.accounting.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cytaria.all.accounting.R;
import com.cytaria.all.accounting.testing.TestLogin;
import com.cytaria.all.accounting.testing.Waits;
import com.cytaria.all.accounting.view.CirclePgBar;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BudgetTest {
    /**
     * Formatted once per test instance as "yyyy-MM" in the default locale. Both the bill dates and
     * the screen's "month" extra use it, which keeps the bills inside the budget month being
     * shown.
     */
    private final String month = new SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(new Date());

    /**
     * Type 2 is the bill type these tests use for expenses; the home tests show type-1 bills as
     * income. Every bill lands on day 01 of `month`. `saveBill` calls the service with whatever
     * token is stored, so a login must come first.
     */
    private void spend(String amount, String name) {
        TestLogin.saveBill(amount, month + "-01", name, 2, "");
    }

    /**
     * `setup()` creates, starts and resumes the activity. The add button becoming visible is what
     * the test treats as the screen having finished loading, and the wait fails after about 10 s.
     */
    private BudgetEasyActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BudgetEasyActivity.class).putExtra("month", month);
        BudgetEasyActivity activity = Robolectric.buildActivity(BudgetEasyActivity.class, intent).setup().get();
        View add = activity.findViewById(R.id.tv_budget_add);
        Waits.waitUntil(() -> add.getVisibility() == View.VISIBLE);
        return activity;
    }

    /** Taps "设置本月预算", picks name from the offered list and enters the amount; returns what was offered. */
    private static CharSequence[] add(BudgetEasyActivity activity, String name, String amount) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the taps' debounce
        activity.findViewById(R.id.tv_budget_add).performClick();
        // The tap is expected to show an AlertDialog list of budget names; its shadow gives the
        // offered items and lets the test click one.
        ShadowAlertDialog list = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog());
        CharSequence[] names = list.getItems();
        // The item is picked by its index in the offered list, so `name` must exactly match one of
        // the offered entries.
        list.clickOnItem(Arrays.asList(names).indexOf(name));
        enterAmount(amount);
        return names;
    }

    private static void enterAmount(String amount) {
        // Picking a name, or tapping a card's set button, opens a second dialog. Checking its
        // title first makes sure the amount goes into the amount dialog and not into some other
        // dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("设置预算金额", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        ((EditText) dialog.findViewById(R.id.et_name)).setText(amount);
        dialog.findViewById(R.id.tv_sure).performClick();
    }

    /**
     * Returns null while no view holder is bound at that position, for example before the list has
     * laid out after a reload. Callers therefore wait for a non-null card before reading it.
     */
    private static View card(BudgetEasyActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.rv_budget);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /**
     * Counts adapter items, not laid-out views, so it can change before any card is bound.
     */
    private static int cards(BudgetEasyActivity activity) {
        return ((RecyclerView) activity.findViewById(R.id.rv_budget)).getAdapter().getItemCount();
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void settingTheMonthsBudgetShowsUsedLeftAndPercentageFromTheBills() {
        TestLogin.loginPhone("13900000141");
        spend("180", "餐饮");
        spend("120", "交通");
        BudgetEasyActivity activity = open();

        // The first offered name is expected to be "总预算". Used is 180 + 120 = 300.00, left is 1000
        // − 300 = 700.00, and both the percentage text and the progress bar show 70, the left
        // share of 1000.
        assertEquals("总预算", add(activity, "总预算", "1000")[0].toString());
        Waits.waitUntil(() -> card(activity, 0) != null);
        View card = card(activity, 0);
        assertEquals("总预算", text(card, R.id.tv_itemtype));
        assertEquals("1000.00", text(card, R.id.tv_moneyall));
        assertEquals("300.00", text(card, R.id.tv_lmyused));
        assertEquals("700.00", text(card, R.id.tv_leftmoney));
        assertEquals("70%", text(card, R.id.tv_percentage));
        assertEquals(70, ((CirclePgBar) card.findViewById(R.id.cpb_demo)).getProgress());

        // Lets the debounce pass again before the second tap, this time the card's own set button,
        // which opens the same amount dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        card.findViewById(R.id.tv_budget_set).performClick();
        enterAmount("200");
        // With a budget of 200, left becomes 200 − 300 = −100.00. The card is looked up again on
        // each check because reloading may rebind it to a new holder.
        Waits.waitUntil(() -> card(activity, 0) != null && "-100.00".equals(text(card(activity, 0), R.id.tv_leftmoney)));
        assertEquals("200.00", text(card(activity, 0), R.id.tv_moneyall));
        assertEquals(View.VISIBLE, card(activity, 0).findViewById(R.id.cl_no_data).getVisibility());
    }

    @Test
    public void aCategoryBudgetCountsOnlyItsBillsAndALongPressDeletesABudget() {
        TestLogin.loginPhone("13900000142");
        spend("180", "餐饮");
        spend("120", "交通");
        BudgetEasyActivity activity = open();
        add(activity, "总预算", "1000");
        Waits.waitUntil(() -> cards(activity) == 1);
        // Once "总预算" exists, the name list is expected to no longer offer it. "餐饮" is then picked
        // with a budget of 500.
        assertFalse(Arrays.asList(add(activity, "餐饮", "500")).contains("总预算"));
        Waits.waitUntil(() -> cards(activity) == 2 && card(activity, 1) != null);
        // The total card still counts both bills, 300.00. The category card counts only its 180
        // bill, leaving 500 − 180 = 320.00.
        assertEquals("300.00", text(card(activity, 0), R.id.tv_lmyused));
        assertEquals("餐饮", text(card(activity, 1), R.id.tv_itemtype));
        assertEquals("180.00", text(card(activity, 1), R.id.tv_lmyused));
        assertEquals("320.00", text(card(activity, 1), R.id.tv_leftmoney));

        // A long press on the total card shows a dialog whose tv_delete removes that budget, so
        // the adapter drops to one card.
        card(activity, 0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();
        Waits.waitUntil(() -> cards(activity) == 1);
        // A freshly opened screen reloads from the server, which shows the delete was stored there
        // and did not just change the list on screen.
        BudgetEasyActivity again = open();
        Waits.waitUntil(() -> cards(again) == 1 && card(again, 0) != null);
        assertEquals("餐饮", text(card(again, 0), R.id.tv_itemtype));
    }
}
