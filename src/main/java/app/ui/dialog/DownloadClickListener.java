package app.ui.dialog;

import android.view.View;

import common.util.ToastUtils2;

/**
 * Start button handler: shows a toast, swaps the action buttons for the progress bar and starts
 * the download.
 */
public class DownloadClickListener implements View.OnClickListener {
    public final DownloadDialog dialog;

    public DownloadClickListener(DownloadDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        ToastUtils2.showToast("开始下载");
        dialog.progressBar.setVisibility(View.VISIBLE);
        dialog.actionLayout.setVisibility(View.GONE);
        dialog.download();
    }
}
