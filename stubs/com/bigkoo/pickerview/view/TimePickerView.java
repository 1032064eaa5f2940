/*
 * Stands in for Android-PickerView (com.bigkoo.pickerview 4.1.x), which is not served here:
 * a time picker shown as a dialog (at the bottom unless isDialog), with a title bar (cancel,
 * title, confirm) and one NumberPicker per field the type flags ask for (year, month, day,
 * hours, minutes, seconds), kept inside startDate..endDate. Confirm hands the chosen Date to
 * the OnTimeSelectListener.
 */
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;

public class TimePickerView {

    private final PickerOptions options;
    private final NumberPicker[] pickers = new NumberPicker[6];
    private final int[] values = new int[6];
    private Calendar start;
    private Calendar end;

    public TimePickerView(PickerOptions options) {
        this.options = options;
    }

    public void show() {
        final Context context = options.context;
        start = options.startDate != null ? options.startDate : date(1900, 1, 1);
        end = options.endDate != null ? options.endDate : date(2100, 12, 31);
        Calendar initial = options.date != null ? (Calendar) options.date.clone() : Calendar.getInstance();
        if (initial.before(start)) initial = (Calendar) start.clone();
        if (initial.after(end)) initial = (Calendar) end.clone();
        values[0] = initial.get(Calendar.YEAR);
        values[1] = initial.get(Calendar.MONTH) + 1;
        values[2] = initial.get(Calendar.DAY_OF_MONTH);
        values[3] = initial.get(Calendar.HOUR_OF_DAY);
        values[4] = initial.get(Calendar.MINUTE);
        values[5] = initial.get(Calendar.SECOND);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(options.bgColorTitle);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        int pad = dp(context, 12);
        bar.setPadding(pad, pad, pad, pad);
        TextView cancel = text(context, options.textContentCancel != null ? options.textContentCancel : "取消",
                options.textColorCancel, options.textSizeSubmitCancel);
        TextView title = text(context, options.textContentTitle != null ? options.textContentTitle : "",
                options.textColorTitle, options.textSizeTitle);
        title.setGravity(Gravity.CENTER);
        TextView confirm = text(context, options.textContentConfirm != null ? options.textContentConfirm : "确定",
                options.textColorConfirm, options.textSizeSubmitCancel);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(confirm);
        root.addView(bar);

        LinearLayout wheels = new LinearLayout(context);
        wheels.setBackgroundColor(options.bgColorWheel);
        wheels.setGravity(Gravity.CENTER);
        String[] labels = {options.label_year, options.label_month, options.label_day,
                options.label_hours, options.label_minutes, options.label_seconds};
        int[] max = {end.get(Calendar.YEAR), 12, 31, 23, 59, 59};
        for (int i = 0; i < 6; i++) {
            if (options.type == null || options.type.length <= i || !options.type[i]) continue;
            NumberPicker picker = new NumberPicker(context);
            final String label = labels[i] != null ? labels[i] : "";
            // isCenterLabel is never read, so every wheel value carries its label. The library
            // does that only when isCenterLabel is false; when it is true, the library draws the
            // label once, at the centre line.
            picker.setFormatter(value -> value + label);
            picker.setMinValue(i == 0 ? start.get(Calendar.YEAR) : i <= 2 ? 1 : 0);
            picker.setMaxValue(max[i]);
            picker.setValue(values[i]);
            picker.setWrapSelectorWheel(options.cyclic);
            // Below API 29 the textSizeContent option has no effect, because NumberPicker has no
            // setTextSize before that level. The library's own wheels apply the content size on
            // every API level.
            if (Build.VERSION.SDK_INT >= 29) {
                picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, options.textSizeContent,
                        context.getResources().getDisplayMetrics()));
            }
            final int field = i;
            picker.setOnValueChangedListener((p, oldValue, newValue) -> {
                values[field] = newValue;
                updateRanges();
            });
            pickers[i] = picker;
            wheels.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        root.addView(wheels);
        updateRanges();

        // This stub always opens a Dialog and, unless isDialog is set, only moves the dialog's
        // window to the bottom. In non-dialog mode the library does not use a Dialog: it adds the
        // picker into the activity's decor view instead.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(options.cancelable);
        Window window = dialog.getWindow();
        if (!options.isDialog && window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        cancel.setOnClickListener(v -> dialog.dismiss());
        confirm.setOnClickListener(v -> {
            Calendar chosen = Calendar.getInstance();
            chosen.clear();
            chosen.set(values[0], values[1] - 1, values[2], values[3], values[4], values[5]);
            dialog.dismiss();
            if (options.timeSelectListener != null) options.timeSelectListener.onTimeSelect(chosen.getTime(), null);
        });
        dialog.show();
    }

    /** Keeps month and day inside the month's length and the start..end range. */
    private void updateRanges() {
        int y = values[0];
        int sy = start.get(Calendar.YEAR), sm = start.get(Calendar.MONTH) + 1, sd = start.get(Calendar.DAY_OF_MONTH);
        int ey = end.get(Calendar.YEAR), em = end.get(Calendar.MONTH) + 1, ed = end.get(Calendar.DAY_OF_MONTH);
        setRange(1, y == sy ? sm : 1, y == ey ? em : 12);
        int m = values[1];
        int length = date(y, m, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
        setRange(2, y == sy && m == sm ? sd : 1, Math.min(length, y == ey && m == em ? ed : 31));
    }

    private void setRange(int field, int min, int max) {
        values[field] = Math.max(min, Math.min(max, values[field]));
        NumberPicker picker = pickers[field];
        if (picker == null) return;
        picker.setMinValue(Math.min(min, picker.getMaxValue()));
        picker.setMaxValue(max);
        picker.setMinValue(min);
        picker.setValue(values[field]);
        picker.setWrapSelectorWheel(options.cyclic);
    }

    private static TextView text(Context context, String text, int color, int sizeSp) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        return view;
    }

    private static int dp(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    private static Calendar date(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        return c;
    }
}
