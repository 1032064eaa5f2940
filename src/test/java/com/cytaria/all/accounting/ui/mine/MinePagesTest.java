/*
 * Checks the "mine" pages under Robolectric: the about page's labels, HintDialog's message, the
 * usage guide's window style, and the permission page. The permission page's rows are checked
 * before and after the system state changes. That state is changed through Robolectric shadows of
 * Settings, PowerManager and NotificationManager. The page is then paused and resumed before its
 * rows are read again.
 */
package com.cytaria.all.accounting.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import app.ui.dialog.HintDialog;
import com.cytaria.all.accounting.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MinePagesTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aboutShowsVAndTheVersion() {
        Activity about = Robolectric.setupActivity(AboutUsEasyActivity.class);
        assertEquals("关于我们", text(about, R.id.tv_title));
        // Pins the exact label "V1.0.0", so changing the version shown breaks this test.
        assertEquals("V1.0.0", text(about, R.id.tv_version));
    }

    @Test
    public void hintDialogShowsItsText() {
        HintDialog dialog = new HintDialog(Robolectric.setupActivity(AboutUsEasyActivity.class), "请先开启通知");
        dialog.show();
        assertEquals("请先开启通知", ((TextView) dialog.findViewById(R.id.tv_hint)).getText().toString());
    }

    @Test
    public void usageGuideFloatsTranslucentOverTheScreenBehindIt() {
        Activity usage = Robolectric.setupActivity(UsageDialogActivity.class);
        assertTrue(usage.getWindow().isFloating());
        // Reads windowIsTranslucent from the activity's theme, with false if the theme does not
        // set it.
        assertTrue(usage.getTheme().obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent}).getBoolean(0, false));
    }

    @Test
    public void permissionRowsShowTheirStateAndOpenTheirSettings() throws Exception {
        ActivityController<PremissEasyActivity> c = Robolectric.buildActivity(PremissEasyActivity.class).setup();
        PremissEasyActivity page = c.get();
        // Android requires this permission to be declared before an app may use the
        // request-ignore-battery-optimizations action. The check reads it from the package's
        // requested permissions.
        assertTrue(Arrays.asList(page.getPackageManager().getPackageInfo(page.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions).contains(Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS));
        assertEquals("权限管理", text(page, R.id.tv_title));
        // Notifications are on by default; overlay and battery whitelist are not.
        assertEquals("已开启", text(page, R.id.tv_sqx));
        // A granted row's button is disabled; after notifications are turned off it becomes
        // enabled again, as checked below.
        assertFalse(page.findViewById(R.id.tv_sqx).isEnabled());
        assertEquals("立即开启", text(page, R.id.tv_xf));
        assertEquals("快速设置", text(page, R.id.tv_save_white));
        assertEquals(View.GONE, page.findViewById(R.id.ll_mui).getVisibility());

        page.findViewById(R.id.tv_xf).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, next.getAction());
        // The overlay settings intent names this app with a package: data URI.
        assertEquals("package:" + page.getPackageName(), next.getDataString());
        page.findViewById(R.id.tv_save_white).performClick();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(page).getNextStartedActivity().getAction());

        // Back from the system pages with overlay and whitelist granted, notifications turned off.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf((PowerManager) page.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(page.getPackageName(), true);
        shadowOf((NotificationManager) page.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        // Pausing and resuming makes the page read the new state, as it would on coming back from
        // the system pages.
        c.pause().resume();
        assertEquals("已开启", text(page, R.id.tv_xf));
        assertEquals("立即开启", text(page, R.id.tv_sqx));
        assertTrue(page.findViewById(R.id.tv_sqx).isEnabled());
        page.findViewById(R.id.tv_sqx).performClick();
        next = shadowOf(page).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, next.getAction());
        // Notification settings name the app with EXTRA_APP_PACKAGE rather than a data URI, unlike
        // the overlay intent.
        assertEquals(page.getPackageName(), next.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }
}
