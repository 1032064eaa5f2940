/*
 * Robolectric tests of the reminder screen and the notification-settings screen. addTime drives
 * the add-time dialog's TimePicker and commit button, and timeAt reads a row's time text from the
 * list. The tests check that added times survive recreating the activity and that each one
 * schedules a daily repeating alarm whose firing posts a notification. They also check that
 * deleting a row by swipe cancels only its alarm, and that the settings screen reflects whether
 * notifications are enabled.
 */
package com.cytaria.all.accounting.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.cytaria.all.accounting.R;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    private static void addTime(ClockEasyActivity activity, int hour, int minute) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the taps' debounce
        activity.findViewById(R.id.tv_add_clock).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TimePicker picker = dialog.findViewById(R.id.dp_date);
        picker.setHour(hour);
        picker.setMinute(minute);
        dialog.findViewById(R.id.tv_commit).performClick();
        assertFalse(dialog.isShowing());
    }

    private static String timeAt(ClockEasyActivity activity, int position) {
        // Idles so the list has bound its rows; findViewHolderForAdapterPosition returns null for
        // an unbound position, and the read would then fail.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.rv_clock);
        TextView time = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_clock_time);
        return time.getText().toString();
    }

    /**
     * Covers persistence and the link to the settings help screen, whose class name is read from
     * the next started intent.
     */
    @Test
    public void reminderTimesAreAddedAndKeptOverARestart() {
        ActivityController<ClockEasyActivity> controller = Robolectric.buildActivity(ClockEasyActivity.class).setup();
        addTime(controller.get(), 7, 5);
        addTime(controller.get(), 21, 30);
        // The first instance is fully torn down, so the rows the new one shows (in the order
        // added, zero-padded as "07:05") were kept beyond it.
        controller.pause().stop().destroy();

        ClockEasyActivity again = Robolectric.buildActivity(ClockEasyActivity.class).setup().get();
        assertEquals("07:05", timeAt(again, 0));
        assertEquals("21:30", timeAt(again, 1));
        again.findViewById(R.id.tv_how_set).performClick();
        assertEquals(HowSetEasyActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachTimeRemindsDailyByNotificationUntilItsRowIsSwipedAway() throws PendingIntent.CanceledException {
        ClockEasyActivity activity = Robolectric.buildActivity(ClockEasyActivity.class).setup().get();
        addTime(activity, 6, 45);
        addTime(activity, 21, 30);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> set = alarms.getScheduledAlarms();
        // There is one alarm per added time, each repeating every AlarmManager.INTERVAL_DAY.
        assertEquals(2, set.size());
        assertEquals(AlarmManager.INTERVAL_DAY, set.get(0).getIntervalMs());
        assertEquals(AlarmManager.INTERVAL_DAY, set.get(1).getIntervalMs());

        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.cancelAll(); // the application posts one as it starts
        // Sending the first alarm's PendingIntent by hand stands in for the alarm going off; the
        // idle lets the resulting work post its notification.
        set.get(0).operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("时间到！！！！！", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentTitle());

        SwipeRecyclerView list = activity.findViewById(R.id.rv_clock);
        // Opens row 0's right swipe menu; the one-second idle lets it finish opening before its
        // first menu item, the one that removes the row, is clicked.
        list.smoothOpenRightMenu(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((ViewGroup) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.swipe_right)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, alarms.getScheduledAlarms().size());
        // The surviving alarm triggers at hour 21 in the default time zone, so the 06:45 row's
        // alarm was the one cancelled.
        Calendar left = Calendar.getInstance();
        left.setTimeInMillis(alarms.getScheduledAlarms().get(0).getTriggerAtMs());
        assertEquals(21, left.get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void notificationSettingsShowTheStateAndOpenTheSettings() {
        NotificationManager notifications =
                (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The enabled flag is set before each screen is built, and each fresh instance shows the
        // matching state.
        shadowOf(notifications).setNotificationsEnabled(false);
        HowSetEasyActivity off = Robolectric.buildActivity(HowSetEasyActivity.class).setup().get();
        TextView go = off.findViewById(R.id.tv_go);
        assertEquals("去开启", go.getText().toString());
        go.performClick();
        Intent settings = shadowOf(off).getNextStartedActivity();
        // With notifications off, the button opens this package's notification settings.
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        assertEquals(off.getPackageName(), settings.getStringExtra("android.provider.extra.APP_PACKAGE"));

        shadowOf(notifications).setNotificationsEnabled(true);
        HowSetEasyActivity on = Robolectric.buildActivity(HowSetEasyActivity.class).setup().get();
        TextView done = on.findViewById(R.id.tv_go);
        assertEquals("已开启", done.getText().toString());
        assertFalse(done.isEnabled());
    }
}
