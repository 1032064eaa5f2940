/*
 * Robolectric tests of the export screen. Each test opens OutToEasyActivity, writes a date range
 * straight into its two text views and taps confirm. It then checks either a refusal toast or the
 * CSV behind the content URI that the screen hands to a chooser. Bills are saved for a logged-in
 * phone through TestLogin before the screen opens, and the file is read back through the
 * activity's ContentResolver. That read only works if FileProvider resolves against this test's
 * directories, which is why its cache is emptied before each test. The last export test goes
 * through the home screen's export entry to check that the storage permission request comes before
 * the export screen.
 */
package com.cytaria.all.accounting.ui.home.out;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.cytaria.all.accounting.R;
import com.cytaria.all.accounting.testing.TestLogin;
import com.cytaria.all.accounting.testing.Waits;
import com.cytaria.all.accounting.ui.MainEasyActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ExportTest {

    /** FileProvider keeps its roots in a static cache; Robolectric gives each test new directories. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // The map is private and static, so it is reached by reflection and emptied in place;
        // FileProvider then rebuilds its roots from the current test's directories on the next
        // lookup.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Formats today minus the given days as yyyy-MM-dd in the default zone and locale: daysAgo(0)
     * is today, and daysAgo(30) is the start the screen shows by default.
     */
    private static String daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(c.getTime());
    }

    private static void save(String amount, String date, String name, int type, String remarks) {
        TestLogin.saveBill(amount, date, name, type, remarks);
    }

    /**
     * setup() runs create, start and resume, so the default range is already shown when this
     * returns.
     */
    private static OutToEasyActivity open() {
        return Robolectric.buildActivity(OutToEasyActivity.class).setup().get();
    }

    /**
     * This skips the date dialogs, so any yyyy-MM-dd strings reach the export's checks, including
     * ranges the pickers would never produce.
     */
    private static void setRange(OutToEasyActivity activity, String start, String end) {
        ((TextView) activity.findViewById(R.id.tv_start_time)).setText(start);
        ((TextView) activity.findViewById(R.id.tv_end_time)).setText(end);
    }

    /**
     * Moving the clock first lets a second export in the same test register, as in
     * badRangesAreRefused and the empty-then-filled case.
     */
    private static void export(OutToEasyActivity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the taps' debounce
        activity.findViewById(R.id.btn_confirm).performClick();
    }

    @Test
    public void theDefaultRangeIsTheLast30DaysAndPickedDatesAreSet() {
        OutToEasyActivity activity = open();
        TextView start = activity.findViewById(R.id.tv_start_time);
        assertEquals(daysAgo(30), start.getText().toString());
        assertEquals(daysAgo(0), ((TextView) activity.findViewById(R.id.tv_end_time)).getText().toString());

        activity.findViewById(R.id.cl_start).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_commit).performClick(); // confirming untouched keeps the shown day
        assertEquals(daysAgo(30), start.getText().toString());

        // Without this, the second tap on cl_start would fall inside the debounce window and
        // getLatestDialog would still return the first, closed dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.cl_start).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.dp_date)).updateDate(2024, 1, 29);
        // DatePicker months are zero-based, so updateDate(2024, 1, 29) picks February 29, a day
        // that only exists in a leap year; idling runs the picker's queued work before the commit
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.tv_commit).performClick();
        assertEquals("2024-02-29", start.getText().toString());
    }

    @Test
    public void aDatePickedBelowApi26IsSet() {
        OutToEasyActivity activity = open();
        // Kept so the finally block can restore the real level; leaving 25 in place would send
        // later tests in this process down the below-API-26 path.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        try {
            activity.findViewById(R.id.cl_start).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((DatePicker) dialog.findViewById(R.id.dp_date)).updateDate(2024, 1, 29);
            shadowOf(Looper.getMainLooper()).idle();
            dialog.findViewById(R.id.tv_commit).performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals("2024-02-29", ((TextView) activity.findViewById(R.id.tv_start_time)).getText().toString());
    }

    @Test
    public void badRangesAreRefused() {
        OutToEasyActivity activity = open();
        // An end date before the start date is refused with its own toast.
        setRange(activity, "2024-03-02", "2024-03-01");
        export(activity);
        assertEquals("结束时间必须大于等于开始时间", ShadowToast.getTextOfLatestToast());
        // 2023-01-01 to 2024-01-03 is 365 + 2 = 367 days apart, which is past the 366-day cap that
        // the toast names.
        setRange(activity, "2023-01-01", "2024-01-03");
        export(activity);
        assertEquals("目标范围不能超出366天", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRangeWithBillsIsWrittenAsCsvAndOpened() throws Exception {
        TestLogin.loginPhone("13900000131");
        save("12.5", "2023-05-02", "餐饮", 2, "午饭");
        save("0.5", "2023-05-03", "零食", 2, "");
        save("3000", "2023-05-10", "工资", 1, "");
        save("9", "2023-07-01", "交通", 2, "");
        OutToEasyActivity activity = open();

        // No bill falls in June, so this export ends with the no-data toast and starts nothing.
        setRange(activity, "2023-06-01", "2023-06-30");
        export(activity);
        Waits.waitUntil(() -> "该时间段无数据".equals(ShadowToast.getTextOfLatestToast()));

        // May holds three of the four bills; the July bill stays out.
        setRange(activity, "2023-05-01", "2023-05-31");
        export(activity);
        Waits.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The started intent is a chooser that wraps the real ACTION_VIEW intent in EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        Uri uri = view.getData();
        assertEquals("content", uri.getScheme());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // split drops trailing empty strings, so the newline that read() appends adds no empty
        // row.
        List<String> rows = Arrays.asList(read(activity, uri).split("\n"));
        // Type 2 rows show as expense with a minus sign and type 1 as income with a plus, with
        // amounts at two decimals: 12.5 becomes -12.50 and 3000 becomes +3000.00; an empty remark
        // leaves the last field empty.
        assertEquals(Arrays.asList("日期,收支类型,类别,金额,备注,",
                "2023-05-02,支出,餐饮,-12.50,午饭",
                "2023-05-03,支出,零食,-0.50,",
                "2023-05-10,收入,工资,+3000.00,"), rows);
    }

    @Test
    public void firstExportOpensTheScreenOnceTheSystemGrantsStorage() {
        TestLogin.loginPhone("13900000132");
        MainEasyActivity main = Robolectric.buildActivity(MainEasyActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the taps' debounce
        main.findViewById(R.id.tv_export).performClick();
        // Robolectric records the request instead of showing a system dialog, so its code and
        // permissions are read back here and replayed as granted.
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // the system's question, not yet the export screen
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());
        shadowOf(main.getApplication()).grantPermissions(asked.requestedPermissions);
        // Two granted results are passed, one for each permission the screen is expected to ask
        // for; the export screen starts only from this callback.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(OutToEasyActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static String read(OutToEasyActivity activity, Uri uri) throws Exception {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                activity.getContentResolver().openInputStream(uri), StandardCharsets.UTF_8))) {
            // BufferedReader.lines() splits on any line break, so joining with \n and ending with
            // one gives \n endings whatever the writer used.
            return in.lines().collect(Collectors.joining("\n", "", "\n"));
        }
    }

    @Test
    public void aRemarkWithACommaOrLineBreakStaysInItsColumn() throws Exception {
        TestLogin.loginPhone("13900000133");
        // The remark holds a comma, double quotes and a line break, the three cases that need CSV
        // quoting.
        save("12.5", "2023-05-02", "餐饮", 2, "午饭, \"加班\"\n打车");
        OutToEasyActivity activity = open();
        setRange(activity, "2023-05-01", "2023-05-31");
        export(activity);
        Waits.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent view = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The remark is wrapped in quotes with each inner quote doubled, so the comma and the line
        // break stay inside the fifth field.
        assertEquals("日期,收支类型,类别,金额,备注,\n2023-05-02,支出,餐饮,-12.50,\"午饭, \"\"加班\"\"\n打车\"\n",
                read(activity, view.getData()));
    }
}
