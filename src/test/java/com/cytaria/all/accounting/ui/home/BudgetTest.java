package com.cytaria.all.accounting.ui.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BudgetTest {
    private final String month = new SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(new Date());

    private void spend(String amount, String name) {
        TestLogin.saveBill(amount, month + "-01", name, 2, "");
    }

    private static void enterAmount(String amount) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(amount);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static View card(BudgetEasyActivity activity) {
        RecyclerView list = activity.findViewById(R.id.rv_budget);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
        return holder == null ? null : holder.itemView;
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void settingTheMonthsBudgetShowsUsedLeftAndPercentageFromTheBills() {
        TestLogin.loginPhone("13900000141");
        spend("180", "餐饮");
        spend("120", "交通");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BudgetEasyActivity.class).putExtra("month", month);
        BudgetEasyActivity activity = Robolectric.buildActivity(BudgetEasyActivity.class, intent).setup().get();
        View add = activity.findViewById(R.id.tv_budget_add);
        Waits.waitUntil(() -> add.getVisibility() == View.VISIBLE);

        add.performClick();
        enterAmount("1000");
        Waits.waitUntil(() -> card(activity) != null);
        View card = card(activity);
        assertEquals("总预算", text(card, R.id.tv_itemtype));
        assertEquals("1000.00", text(card, R.id.tv_moneyall));
        assertEquals("300.00", text(card, R.id.tv_lmyused));
        assertEquals("700.00", text(card, R.id.tv_leftmoney));
        assertEquals("70%", text(card, R.id.tv_percentage));
        assertEquals(70, ((CirclePgBar) card.findViewById(R.id.cpb_demo)).getProgress());
        assertEquals(View.GONE, add.getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        card.findViewById(R.id.tv_budget_set).performClick();
        enterAmount("200");
        Waits.waitUntil(() -> card(activity) != null && "-100.00".equals(text(card(activity), R.id.tv_leftmoney)));
        assertEquals("200.00", text(card(activity), R.id.tv_moneyall));
        assertEquals(View.VISIBLE, card(activity).findViewById(R.id.cl_no_data).getVisibility());
    }
}
