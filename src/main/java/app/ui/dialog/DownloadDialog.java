package app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cytaria.all.accounting.R;
import common.util.ToastUtils2;

import java.io.File;

/**
 * Update prompt dialog showing version, message, optional cancel and a start button.
 */
public class DownloadDialog extends Dialog
{
    public Activity activity;
    public TextView startButton;
    public TextView cancelButton;
    public ProgressBar progressBar;
    public LinearLayout actionLayout;
    public String version;
    public String message;
    public String showCancel;
    public String downloadUrl;

    public DownloadDialog(Activity ctx, String version, String message, String downloadUrl, String showCancel) {
        super(ctx, R.style.noActionBar);
        activity = ctx;
        this.version = version;
        this.message = message;
        this.showCancel = showCancel;
        this.downloadUrl = downloadUrl;
    }

    /**
     * Deletes a file or a directory tree depth first, children before the parent, since a
     * non-empty directory cannot be deleted. Paths that do not exist are ignored. Delete results
     * are not checked.
     */
    public void deleteRecursively(File file) {
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            File[] files = file.listFiles();

            // listFiles returns null on an I/O error; the directory delete is still attempted.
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
        // Not cancelable by back press or outside touch; only the cancel button can close it.
        setCancelable(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        startButton = findViewById(R.id.start_download);
        cancelButton = findViewById(R.id.cancel_download);
        TextView versioncode = findViewById(R.id.versioncode);
        TextView versontext = findViewById(R.id.versiontext);
        TextView updatecontent = findViewById(R.id.updatecontent);
        progressBar = findViewById(R.id.progressbar);
        actionLayout = findViewById(R.id.act_layout);
        versioncode.setText("V" + version);
        versontext.setText(message);
        cancelButton.setOnClickListener(new DismissClickListener(this));
        // Everything after the last slash is the file name; a URL ending in a slash gives an empty
        // name and so the whole xiya folder.
        int i = downloadUrl.lastIndexOf("/");//一定是找最后一个'/'出现的位置
        String filename = downloadUrl.substring(i + 1, downloadUrl.length());
        File awCbw = new File(Environment.getExternalStorageDirectory() + "/xiya/" + filename);
        // Any earlier copy with this name under external storage xiya is removed before showing
        // the dialog.
        deleteRecursively(awCbw);
        String savePath = "";
        // When storage is not mounted savePath stays empty and file1 points at an empty path.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            savePath = activity.getFilesDir().getAbsolutePath() + "/xiya/xiya.apk";
        } else {
            ToastUtils2.showToast("SDCard不存在或者写保护");
        }
        File file1 = new File(savePath);
        // The cancel button is shown only when showCancel is exactly the string "false"; any other
        // value, including null, hides it.
        if ("false".equals(showCancel)) {
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            cancelButton.setVisibility(View.GONE);
        }
        startButton.setOnClickListener(new DownloadClickListener(this));
    }



}
