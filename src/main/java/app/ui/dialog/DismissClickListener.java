/*
 * Click handler that closes the given DownloadDialog; DownloadDialog attaches it to its cancel
 * button.
 */
package app.ui.dialog;

import android.view.View;

public class DismissClickListener implements View.OnClickListener {
    public final DownloadDialog dialog;

    public DismissClickListener(DownloadDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
