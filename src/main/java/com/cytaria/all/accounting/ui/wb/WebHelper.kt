package com.cytaria.all.accounting.ui.wb

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.cytaria.all.accounting.api.EasyRetrofitClient
import com.cytaria.all.accounting.util.isInternetAvailable
import common.util.ToastUtils2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Opens the app's web pages (help, agreements) in the device's browser.
 */
object WebHelper {

    /**
     * [urlOrKey] is a page address, or an agreement key such as "privacy_agreement" whose address
     * the server's agreement config gives. [title] names the page in messages; [mode] tells how
     * the caller shows it and changes nothing for a browser.
     */
    @JvmStatic
    fun showWeb(context: Context, urlOrKey: String, title: String, mode: Int) {
        // A full address skips the network check and the server config.
        if (urlOrKey.startsWith("http://") || urlOrKey.startsWith("https://")) {
            open(context, urlOrKey, title)
            return
        }
        // Only keys need the server, so with no network a toast is shown and nothing opens.
        if (!isInternetAvailable()) {
            ToastUtils2.showToast("网络连接失败")
            return
        }
        // Runs on Main so the toasts and startActivity happen on the UI thread; this scope is not
        // cancelled anywhere here.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val result = EasyRetrofitClient(1).service.getAgreementConfig()
                // Takes the first entry with a matching key; the result is null when data is null
                // or no key matches.
                val url = result.data?.firstOrNull { it.key == urlOrKey }?.url
                when {
                    // A code other than 200 shows the server's message, even when a URL was found.
                    result.code != 200 -> ToastUtils2.showToast(result.message)
                    url.isNullOrEmpty() -> ToastUtils2.showToast("暂无$title")
                    else -> open(context, url, title)
                }
            } catch (e: Exception) {
                // Any failure, such as a dropped connection or a bad reply, is shown as the
                // exception text.
                ToastUtils2.showToast(e.toString())
            }
        }
    }

    private fun open(context: Context, url: String, title: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // A context that is not an Activity, such as the application, needs NEW_TASK, or
        // startActivity throws.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            ToastUtils2.showToast("没有可打开${title}的浏览器")
        }
    }
}
