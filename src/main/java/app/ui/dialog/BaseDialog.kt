package app.ui.dialog

import android.animation.AnimatorSet
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.WindowManager

/**
 * Base of the app's dialogs: sets the layout from getContentViewId(), sizes the window to
 * setWidthScale() of the screen width, then runs init(). The enter and exit animators, when
 * given, play on show and dismiss.
 */
abstract class BaseDialog(context: Context) : Dialog(context) {

    abstract fun getContentViewId(): Int

    abstract fun init()

    abstract fun setWidthScale(): Float

    abstract fun setEnterAnim(): AnimatorSet?

    abstract fun setExitAnim(): AnimatorSet?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getContentViewId())
        // Transparent window background, so only the layout's own drawing shows.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Width is a share of the screen, e.g. 1080 px × 0.85 = 918 px; height follows the
        // content.
        window?.setLayout(
            (context.resources.displayMetrics.widthPixels * setWidthScale()).toInt(),
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        // Runs last, so init() finds the inflated views and the window already sized.
        init()
    }

    override fun show() {
        super.show()
        setEnterAnim()?.start()
    }

    override fun dismiss() {
        setExitAnim()?.start()
        super.dismiss()
    }
}
