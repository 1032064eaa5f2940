/*
 * Drives the home-screen widget through Robolectric's app-widget host. createWidget runs the
 * WidgetActivity provider, drawn applies the provider's latest RemoteViews to the host view, and
 * assertShows checks the text, its colour and which progress bar is visible. Each step first sets
 * the stored percentage in MMKV "widgetCurrent". The service test checks that WidgetServiceImpl
 * has a live scheduler after create, and that destroy shuts it down and drops it.
 */
package com.cytaria.all.accounting.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cytaria.all.accounting.R;
import com.cytaria.all.accounting.util.MmkvUtil;
import com.cytaria.all.accounting.util.SPUtils;

import java.time.Duration;
import java.util.concurrent.ScheduledExecutorService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);
    private final ShadowAppWidgetManager host = shadowOf(manager);

    /** The host's widget view with the provider's latest RemoteViews applied, as a launcher shows it. */
    private View drawn(int widgetId) {
        View view = host.getViewFor(widgetId);
        WidgetActivity.WidgetRefresher.getRemoteViews().reapply(app, view);
        return view;
    }

    private void assertShows(View view, int percent) {
        // At 70 and above the widget switches text colour and swaps the first bar for the second.
        // For example, 69 shows widgetProgress and 70 shows widgetProgressTwo.
        boolean high = percent >= 70;
        TextView text = view.findViewById(R.id.WidgetBfb);
        assertEquals(percent + "%", text.getText().toString());
        assertEquals(Color.parseColor(high ? "#FF4B13" : "#0396FF"), text.getCurrentTextColor());
        ProgressBar low = view.findViewById(R.id.widgetProgress);
        ProgressBar two = view.findViewById(R.id.widgetProgressTwo);
        assertEquals(high ? View.GONE : View.VISIBLE, low.getVisibility());
        assertEquals(high ? View.VISIBLE : View.GONE, two.getVisibility());
        assertEquals(percent, (high ? two : low).getProgress());
    }

    @Test
    public void enablingAndUpdatingDrawsThePercentageAndTheBarForIt() {
        MmkvUtil.setInt("widgetCurrent", 50);
        int id = host.createWidget(WidgetActivity.class, R.layout.widget_activity);
        assertTrue(SPUtils.getInstance().getBoolean("isCreateWidget", false));
        // After creation the stored value is 50 to 54, so the test reads it back instead of
        // expecting a fixed number.
        int below = MmkvUtil.getInt("widgetCurrent", 0);
        assertTrue(below >= 50 && below < 55);
        assertShows(drawn(id), below);

        MmkvUtil.setInt("widgetCurrent", 95);
        // Calling onUpdate directly redraws from the newly stored 95, which falls in the high
        // range.
        host.getAppWidgetProviderFor(id).onUpdate(app, manager, new int[] {id});
        assertShows(drawn(id), 95);
    }

    @Test
    public void aTapRunsTheOptimiseAnimationToItsEnd() {
        MmkvUtil.setInt("widgetCurrent", 80);
        int id = host.createWidget(WidgetActivity.class, R.layout.widget_activity);
        // Clicking rl_root starts the optimise run. Idling the main looper for 3 seconds lets its
        // posted steps finish.
        drawn(id).findViewById(R.id.rl_root).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(WidgetActivity.WidgetRefresher.getInitialized());
        assertEquals("优化完成", ShadowToast.getTextOfLatestToast());
        // The run ends at 30, WidgetConfig's base value. That is below 70, so the low bar and
        // colour show again.
        assertShows(drawn(id), 30);
    }

    @Test
    public void theServiceStartsAndStops() {
        ServiceController<WidgetServiceImpl> controller = Robolectric.buildService(WidgetServiceImpl.class).create();
        ScheduledExecutorService scheduler = controller.get().getScheduler();
        assertFalse(scheduler.isShutdown());
        controller.destroy();
        // Destroying must both shut the executor down and clear the reference to it.
        assertTrue(scheduler.isShutdown());
        assertNull(controller.get().getScheduler());
    }
}
