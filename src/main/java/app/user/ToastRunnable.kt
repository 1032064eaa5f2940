/*
 * Runnable that shows its message as a long Toast using the application context; run it on a
 * Looper thread.
 */
package app.user

import android.widget.Toast
import com.cytaria.all.accounting.app.EasyApplication

class ToastRunnable(private val message: String) : Runnable {
    override fun run() {
        Toast.makeText(EasyApplication.CONTEXT, message, Toast.LENGTH_LONG).show()
    }
}
