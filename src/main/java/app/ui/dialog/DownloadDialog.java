/*
 * Shows an update prompt with a version and message and, on request, downloads an APK with OkHttp
 * and hands it to the package installer. onCreate binds the views, deletes an earlier file of the
 * URL's name, picks the target apkFile and wires both buttons. DownloadClickListener then swaps
 * the buttons for the progress bar and calls download, whose callbacks reach install or failed
 * through ThreadUtils.runOnUiThread. Only install closes the dialog; a failure leaves it open for
 * another try.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.cytaria.all.accounting.R;
import com.cytaria.all.accounting.util.ShareFile;
import com.cytaria.all.accounting.util.ThreadUtils;
import common.util.ToastUtils2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadDialog extends Dialog
{
    public Activity activity;
    public TextView startButton;
    public TextView cancelButton;
    public ProgressBar progressBar;
    public LinearLayout actionLayout;
    public String version;
    public String message;
    /**
     * Compared as the string "false": that value shows the cancel button; any other value, null
     * included, hides it.
     */
    public String showCancel;
    public String downloadUrl;
    /**
     * Set in onCreate; download writes it and install shares it, so onCreate must run before
     * either.
     */
    public File apkFile;

    public DownloadDialog(Activity ctx, String version, String message, String downloadUrl, String showCancel) {
        super(ctx, R.style.noActionBar);
        activity = ctx;
        this.version = version;
        this.message = message;
        this.showCancel = showCancel;
        this.downloadUrl = downloadUrl;
    }

    /**
     * Deletes a file, or a directory's children depth-first and then the directory; a path that
     * doesn't exist is neither and is left alone. delete results are ignored.
     */
    public void deleteRecursively(File file) {
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            File[] files = file.listFiles();

            // listFiles returns null when the directory can't be read; then only the directory
            // itself is tried.
            if (files == null || files.length == 0) {
                file.delete();
            } else {
                for (File childFile : files) {
                    deleteRecursively(childFile);
                }

                file.delete();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_diliog);
        // Back presses can't close it; the cancel button or a finished install are the ways out.
        setCancelable(false);
        // A transparent window background lets the layout's own shape show at its edges.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        startButton = findViewById(R.id.start_download);
        cancelButton = findViewById(R.id.cancel_download);
        TextView versioncode = findViewById(R.id.versioncode);
        TextView messageText = findViewById(R.id.versiontext);
        progressBar = findViewById(R.id.progressbar);
        actionLayout = findViewById(R.id.act_layout);
        versioncode.setText("V" + version);
        messageText.setText(message);
        cancelButton.setOnClickListener(new DismissClickListener(this));
        int i = downloadUrl.lastIndexOf("/");//一定是找最后一个'/'出现的位置
        // A URL ending in /files/update.apk gives update.apk; with no '/' at all, lastIndexOf is
        // -1 and the whole URL is used.
        String filename = downloadUrl.substring(i + 1, downloadUrl.length());
        File oldDownload = new File(Environment.getExternalStorageDirectory() + "/xiya/" + filename);
        // Clears any earlier file with that name under the xiya folder of external storage before
        // a new download.
        deleteRecursively(oldDownload);
        String savePath = "";
        // When storage is not mounted savePath stays empty and apkFile points at an empty path.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Within this branch the target is always xiya.apk under the app's internal files
            // directory, whatever the URL's file name.
            savePath = activity.getFilesDir().getAbsolutePath() + "/xiya/xiya.apk";
        } else {
            ToastUtils2.showToast("SDCard不存在或者写保护");
        }
        apkFile = new File(savePath);
        if ("false".equals(showCancel)) {
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            cancelButton.setVisibility(View.GONE);
        }
        // Wired last, after apkFile has been set, because the download writes there.
        startButton.setOnClickListener(new DownloadClickListener(this));
    }

    /**
     * Downloads downloadUrl into apkFile on OkHttp's thread, filling progressBar; once complete the
     * file goes to the system installer and the dialog closes. A failure is toasted and the
     * buttons come back, so the user can cancel or retry.
     */
    public void download() {
        // Determinate mode from 0, so the bar can show 0 to 100.
        progressBar.setIndeterminate(false);
        progressBar.setProgress(0);
        // enqueue returns at once; the request and the callbacks below run on OkHttp's threads,
        // not the UI thread.
        new OkHttpClient().newCall(new Request.Builder().url(downloadUrl).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ThreadUtils.runOnUiThread(() -> failed(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the body on every path, including the HTTP error
                // thrown just below.
                try (ResponseBody body = response.body()) {
                    // Non-2xx codes become an IOException so they reach failed; a 404 shows
                    // "下载失败：HTTP 404".
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    // mkdirs' result is ignored; an existing folder simply returns false.
                    apkFile.getParentFile().mkdirs();
                    // contentLength is -1 when the server sends no length; the total > 0 check
                    // then leaves the bar at 0.
                    long total = body.contentLength();
                    long done = 0;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(apkFile)) {
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                            // Progress is done * 100 / total in long arithmetic: 4,096 of 16,384
                            // bytes gives 25.
                            done += n;
                            // ProgressBar posts the new value to the UI thread itself.
                            if (total > 0) progressBar.setProgress((int) (done * 100 / total));
                        }
                    }
                    // Reached only after both streams have closed, so the installer gets the
                    // complete file.
                    ThreadUtils.runOnUiThread(() -> install());
                } catch (Exception e) {
                    // Any exception, HTTP or I/O, ends in failed on the UI side.
                    ThreadUtils.runOnUiThread(() -> failed(e));
                }
            }
        });
    }

    private void install() {
        // getUriForFile throws IllegalArgumentException unless the provider for
        // ShareFile.AUTHORITY covers apkFile's folder.
        Uri uri = FileProvider.getUriForFile(activity, ShareFile.AUTHORITY, apkFile);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Grants the installer read access to the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
        // Closes right after launching the installer; the install result is not awaited.
        dismiss();
    }

    /**
     * Brings back the buttons DownloadClickListener hid, so the user can retry; a partial apkFile
     * is truncated by the next FileOutputStream.
     */
    private void failed(Exception e) {
        ToastUtils2.showToast("下载失败：" + e.getMessage());
        progressBar.setVisibility(View.GONE);
        actionLayout.setVisibility(View.VISIBLE);
    }
}
