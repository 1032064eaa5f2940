/*
 * Runnable that shows a long toast using the application context, queued to the UI thread by
 * showToast.
 */
package app.remote.datasource

import android.widget.Toast
import com.cytaria.all.accounting.app.EasyApplication

class ToastTask(private val message: String) : Runnable {
    override fun run() {
        Toast.makeText(EasyApplication.CONTEXT, message, Toast.LENGTH_LONG).show()
    }
}
