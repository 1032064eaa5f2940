/*
 * Shows the dialog_center_tips layout and reports 0.8 as its width scale to BaseDialog. init wires
 * the close and continue views to dismiss the dialog, and both animation hooks return null.
 */
package app.ui.dialog;

import android.animation.AnimatorSet;
import android.content.Context;
import android.view.View;

import com.cytaria.all.accounting.R;

public class CenterDialog extends  BaseDialog {
    public CenterDialog(Context context) {
        super(context);
    }

    @Override
    public int getContentViewId() {
        return R.layout.dialog_center_tips;
    }

    @Override
    public float setWidthScale() {
        return 0.8f;
    }

    @Override
    public void init() {
        findViewById(R.id.mIvClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Continue does exactly what close does: either only dismisses the dialog.
        findViewById(R.id.mTvContinue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public AnimatorSet setEnterAnim() {
        return null;
    }

    @Override
    public AnimatorSet setExitAnim() {
        return null;
    }
}
