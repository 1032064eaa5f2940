/*
 * Robolectric tests of the settings screen and the screens it opens: version display, update check
 * and download, the push switch, help and privacy pages, permissions and about pages, and feedback
 * submission. Before each test, FileProvider's cached roots are cleared, TestServer is started and
 * a new settings screen is opened. Update offers are written into the server's config before the
 * version row is tapped. Tapping a row returns the intent the screen recorded, and screens built
 * from those intents are driven directly. The download tests check what the dialog shows and hands
 * to the installer against what the server serves, or against a refused connection.
 */
package com.cytaria.all.accounting.ui.home.setting;

import static com.cytaria.all.accounting.testing.Waits.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.core.content.FileProvider;
import app.ui.dialog.DownloadDialog;
import com.cytaria.all.accounting.R;
import com.cytaria.all.accounting.testing.TestServer;
import com.cytaria.all.accounting.ui.mine.AboutUsEasyActivity;
import com.cytaria.all.accounting.ui.mine.FeedbackEasyActivity;
import com.cytaria.all.accounting.ui.mine.PremissEasyActivity;
import com.google.gson.JsonObject;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.Map;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okio.Okio;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingAllTest {

    private SettingAllEasyActivity settings;

    @Before
    public void openSettings() throws Exception {
        // FileProvider keeps its roots in a static cache; Robolectric gives each test new directories.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        TestServer.start();
        settings = Robolectric.setupActivity(SettingAllEasyActivity.class);
    }

    private Intent tap(int id) {
        settings.findViewById(id).performClick();
        // Robolectric records the next screen instead of starting it; the result is null when the
        // tap started nothing.
        return shadowOf(settings).getNextStartedActivity();
    }

    private static void offerVersion(String version, String downloadUrl) {
        // The JSON is built by plain concatenation, so version and downloadUrl must not contain
        // quotes or backslashes.
        TestServer.start().putConfig("version_message_info", 1, "{\"versionId\":\"" + version
                + "\",\"versionBody\":\"新功能\",\"downloadUrl\":\"" + downloadUrl + "\",\"mustUpdate\":\"false\"}");
    }

    /** Offers 1.1.0 from downloadUrl, opens the dialog from 检查更新 and taps 立即更新. */
    private Dialog startUpdate(String downloadUrl) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // else onCreate leaves no file to write
        offerVersion("1.1.0", downloadUrl);
        tap(R.id.cl_version);
        // The dialog appears only after the server answers the version check.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof DownloadDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.start_download).performClick();
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
        // Starting the download hides the dialog's button row.
        assertEquals(View.GONE, dialog.findViewById(R.id.act_layout).getVisibility());
        return dialog;
    }

    @Test
    public void showsTheAppVersion() {
        // The installed version the update tests compare against: 1.1.0 is newer and 1.0.0 is
        // equal.
        assertEquals("1.0.0", ((TextView) settings.findViewById(R.id.tv_code)).getText().toString());
    }

    @Test
    public void updateDownloadsTheNewerVersionAndHandsItToTheInstaller() throws Exception {
        String url = TestServer.start().url() + "download/accounting-1.1.0.apk";
        Dialog dialog = startUpdate(url);
        assertEquals("V1.1.0", ((TextView) dialog.findViewById(R.id.versioncode)).getText().toString());
        assertEquals("新功能", ((TextView) dialog.findViewById(R.id.versiontext)).getText().toString());
        // The dialog closes itself when the download completes, leaving its progress bar at 100.
        waitUntil(() -> !dialog.isShowing());
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.progressbar)).getProgress());
        Intent install = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // An archive MIME type together with a content URI and a read grant is what hands the file
        // to the installer.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The same URL is fetched again so the saved file can be compared byte for byte with what
        // the server sends.
        byte[] served = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes();
        try (InputStream in = settings.getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals(served, Okio.buffer(Okio.source(in)).readByteArray());
        }
    }

    @Test
    public void aFailedDownloadIsShownAndTheButtonsComeBack() throws Exception {
        int closedPort;
        // Port 0 lets the system pick a free port, and the socket closes at the end of the block,
        // so connecting there is refused and the download fails.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        Dialog dialog = startUpdate("http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + closedPort + "/a.apk");
        waitUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("下载失败"));
        // After the failure the buttons come back and the progress bar is hidden, so the user can
        // retry or cancel.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.act_layout).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.progressbar).getVisibility());
        dialog.findViewById(R.id.cancel_download).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void updateCheckSaysUpToDateOtherwise() {
        offerVersion("1.0.0", TestServer.start().url() + "download/a.apk");
        tap(R.id.cl_version);
        waitUntil(() -> "您已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        // Nothing newer is offered, so no download dialog opens, only the up-to-date toast.
        assertFalse(ShadowDialog.getLatestDialog() instanceof DownloadDialog);
    }

    @Test
    public void pushSwitchKeepsItsState() {
        settings.findViewById(R.id.iv_switch).performClick();
        // A new instance reads the switch back, so the tap's state must have been persisted.
        SettingAllEasyActivity again = Robolectric.setupActivity(SettingAllEasyActivity.class);
        assertTrue(((CheckBox) again.findViewById(R.id.iv_switch)).isChecked());
    }

    @Test
    public void helpAndPrivacyOpenTheirPages() {
        Intent help = tap(R.id.cl_help);
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("https://h5.app.example/agreement/jdjz/help.html", help.getDataString());
        settings.findViewById(R.id.cl_privacy).performClick();
        // Unlike help, the privacy page is started asynchronously, so the test waits for it.
        waitUntil(() -> shadowOf(settings).peekNextStartedActivity() != null);
        assertEquals("https://h5.app.example/agreement/jdjz/privacy.html",
                shadowOf(settings).getNextStartedActivity().getDataString());
    }

    @Test
    public void permissionsAndAboutRowsOpenTheirPages() {
        Intent next = tap(R.id.cl_permissions);
        assertEquals(PremissEasyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(AboutUsEasyActivity.class.getName(), tap(R.id.cl_about).getComponent().getClassName());
    }

    private FeedbackEasyActivity openFeedback() {
        Intent next = tap(R.id.cl_opinion);
        return Robolectric.buildActivity(FeedbackEasyActivity.class, next).setup().get();
    }

    private static void fill(Activity a, String content, String phone) {
        ((EditText) a.findViewById(R.id.et_idea)).setText(content);
        ((EditText) a.findViewById(R.id.et_phone)).setText(phone);
        a.findViewById(R.id.tv_commit).performClick();
    }

    @Test
    public void feedbackOfEachTypeIsStoredAndClosesTheScreen() {
        int[] buttons = {R.id.rb_jy, R.id.rb_ts, R.id.rb_gz, R.id.rb_qt};
        // Matched to buttons by index: rb_jy sends type 1, rb_ts 2, rb_gz 3 and rb_qt 99.
        int[] types = {1, 2, 3, 99};
        for (int i = 0; i < buttons.length; i++) {
            // Each submission finishes the screen, so every type gets a new one.
            FeedbackEasyActivity feedback = openFeedback();
            feedback.findViewById(buttons[i]).performClick();
            fill(feedback, "反馈" + types[i], "13800000000");
            waitUntil(feedback::isFinishing);
            List<JsonObject> stored = TestServer.start().feedback();
            // The server keeps feedback in arrival order, so the last entry is the one just sent.
            JsonObject last = stored.get(stored.size() - 1);
            assertEquals("反馈" + types[i], last.get("content").getAsString());
            assertEquals(types[i], last.get("feedbackType").getAsInt());
        }
    }

    @Test
    public void feedbackRefusesAShortNumberAndEmptyContent() {
        FeedbackEasyActivity feedback = openFeedback();
        // Ten digits fail the number check; the toast is read without waiting, so this check runs
        // synchronously on tap.
        fill(feedback, "内容", "1380000000");
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        // Content made only of spaces counts as empty.
        fill(feedback, "  ", "13800000000");
        assertEquals("反馈内容或者联系人不能为空", ShadowToast.getTextOfLatestToast());
        // Neither refusal closes the screen.
        assertFalse(feedback.isFinishing());
    }
}
