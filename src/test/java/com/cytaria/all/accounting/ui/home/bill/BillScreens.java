package com.cytaria.all.accounting.ui.home.bill;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.cytaria.all.accounting.R;
import com.cytaria.all.accounting.api.ApiResult;
import com.cytaria.all.accounting.api.EasyApiService;
import com.cytaria.all.accounting.api.EasyRetrofitClient;
import com.cytaria.all.accounting.bean.HomeBillBean;
import com.cytaria.all.accounting.bean.LocalBillInfo;
import com.cytaria.all.accounting.testing.Suspend;
import com.cytaria.all.accounting.testing.Waits;
import com.cytaria.all.accounting.util.SharedPreUtils;

import common.util.ToastUtils2;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Drives the bill screens the way a user does, and reads back what the home tab reads. */
final class BillScreens {

    private static final int[] DIGITS = {R.id.tv_0, R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4,
            R.id.tv_5, R.id.tv_6, R.id.tv_7, R.id.tv_8, R.id.tv_9};

    private BillScreens() {
    }

    static EasyApiService service() {
        return new EasyRetrofitClient(1).getService();
    }

    /** The month as the home tab gets it: from the server when logged in, else from billInfoList. */
    static HomeBillBean month(String month) {
        if (ToastUtils2.isLogin()) {
            ApiResult<HomeBillBean> r = Suspend.await(c -> service().getMonthBill(month, c));
            return r.getData();
        }
        List<LocalBillInfo> list = SharedPreUtils.getInstance().getDataList("billInfoList", LocalBillInfo.class);
        if (list != null) for (LocalBillInfo info : list) if (info.getDate().equals(month)) return info.getHomeBillBean();
        return null;
    }

    static HomeBillBean.DailyBillDetail day(String month, String day) {
        HomeBillBean m = month(month);
        if (m != null && m.getDailyBillDetailList() != null) {
            for (HomeBillBean.DailyBillDetail d : m.getDailyBillDetailList()) if (d.getBillDate().equals(day)) return d;
        }
        return null;
    }

    /** Adds a bill on the add screen: tab, category, keypad keys, remark, date, then 完成. */
    static AppendBillEasyActivity append(int tab, int category, String keys, String remark, int y, int m, int d) {
        AppendBillEasyActivity a = Robolectric.buildActivity(AppendBillEasyActivity.class, new Intent()).setup().get();
        click(a, tab);
        click(a, category);
        keys(a, keys);
        ((EditText) a.findViewById(R.id.et_remarks)).setText(remark);
        pickDate(a, y, m, d);
        click(a, R.id.tv_finish);
        Waits.waitUntil(a::isFinishing);
        return a;
    }

    /** Keypad: digits, '.', '+', '-', '<' (delete) and '=' (the finish key). */
    static void keys(Activity a, String keys) {
        for (char k : keys.toCharArray()) {
            int id = k == '.' ? R.id.tv_dot : k == '+' ? R.id.tv_plus : k == '-' ? R.id.tv_minus
                    : k == '<' ? R.id.rl_clear : k == '=' ? R.id.tv_finish : DIGITS[k - '0'];
            click(a, id);
        }
    }

    /** Turns the picker's year, month and day wheels and confirms. */
    static void pickDate(Activity a, int... ymd) {
        click(a, R.id.tv_time);
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<View> views = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), views);
        int i = 0;
        for (View v : views) {
            if (v instanceof NumberPicker) {
                NumberPicker p = (NumberPicker) v;
                int old = p.getValue();
                p.setValue(ymd[i++]);
                shadowOf(p).getOnValueChangeListener().onValueChange(p, old, ymd[i - 1]);
            }
        }
        for (View v : views) if (v instanceof TextView && "确定".contentEquals(((TextView) v).getText())) v.performClick();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the double-tap guard of the screen's buttons pass again. */
    static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static void assertMoney(String expected, String actual) {
        if (new BigDecimal(expected).compareTo(new BigDecimal(actual)) != 0) {
            throw new AssertionError("expected " + expected + " but was " + actual);
        }
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void collect(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
