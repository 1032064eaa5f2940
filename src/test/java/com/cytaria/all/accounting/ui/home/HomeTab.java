/*
 * Reads the home tab of a Robolectric-built activity as plain text for assertions. of fetches the
 * fragment after draining the main looper, and settled tells whether its five request jobs have
 * finished. rows and describe flatten the month header and the bill list into strings, with texts
 * walking each row's view tree.
 */
package com.cytaria.all.accounting.ui.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cytaria.all.accounting.R;

import kotlinx.coroutines.Job;

/** Reads the home tab for the home tests and the start. */
final class HomeTab {

    private HomeTab() {
    }

    /**
     * Idles the main looper first so that pending fragment transactions have run and the fragment
     * is attached in R.id.container.
     */
    static HomeEasyFragment of(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return (HomeEasyFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.container);
    }

    /** True once none of the home tab's requests is running. */
    static boolean settled(HomeEasyFragment f) {
        for (Job job : new Job[] {f.getMonthBillJob(), f.getDeleteBillJob(), f.getDeleteDayBillJob(),
                f.getSaveLocalBillJob(), f.getTokenJob()}) {
            // A null job was never started, so it counts as finished.
            if (job != null && !job.isCompleted()) return false;
        }
        return true;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The rows on screen, one line each: the visible texts of a row joined by " | ". */
    static String rows(Activity a) {
        // When the empty-month view is visible, the list is not read at all.
        if (a.findViewById(R.id.ll_month_no_bill).getVisibility() == View.VISIBLE) return "(no bills)";
        RecyclerView rv = a.findViewById(R.id.rv_month_bill);
        StringBuilder sb = new StringBuilder();
        // Only laid-out children are read, so rows scrolled off screen are absent; rows are joined
        // by newlines, with none leading.
        for (int i = 0; i < rv.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            View content = rv.getChildAt(i).findViewById(R.id.swipe_content); // not the swipe menu
            texts(content != null ? content : rv.getChildAt(i), row);
            sb.append(sb.length() == 0 ? "" : "\n").append(row);
        }
        return sb.toString();
    }

    private static void texts(View v, StringBuilder row) {
        // A hidden view and its whole subtree are skipped, and empty TextViews add nothing, so
        // texts A, empty, B become "A | B".
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            row.append(row.length() == 0 ? "" : " | ").append(((TextView) v).getText());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), row);
        }
    }

    static String describe(Activity a) {
        return text(a, R.id.tv_year) + "年" + text(a, R.id.tv_month) + "月  " + text(a, R.id.tv_name)
                + "  收入 " + text(a, R.id.tv_income) + "  支出 " + text(a, R.id.tv_expend) + "\n" + rows(a);
    }
}
