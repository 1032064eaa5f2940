/*
 * Stands in for Android-PickerView (com.bigkoo.pickerview 4.1.x), which is not served here:
 * the callback a TimePickerView hands the chosen date to.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
