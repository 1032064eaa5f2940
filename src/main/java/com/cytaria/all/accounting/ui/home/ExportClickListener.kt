package com.cytaria.all.accounting.ui.home

import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.cytaria.all.accounting.ui.home.out.OutToEasyActivity
import com.cytaria.all.accounting.util.RxUtils
import common.util.ToastUtils2

/**
 * Home "导出": the export needs a login and writes a file to shared storage, so it asks for the
 * storage permissions (fragment.storagePermissions) first;
 * HomeEasyFragment.onRequestPermissionsResult opens the export screen once they are granted.
 */
class ExportClickListener(private val fragment: HomeEasyFragment) : RxUtils.OnEvent {

    override fun onEventClick() {
        val activity = fragment.requireActivity()
        if (ToastUtils2.checkLogin(activity, 1, null)) {
            // Every storage permission must already be granted; if even one is missing, the whole
            // set is asked for again.
            if (fragment.storagePermissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }) {
                fragment.startActivity(Intent(activity, OutToEasyActivity::class.java))
            } else {
                // The answer comes back to the fragment's onRequestPermissionsResult with request
                // code 1.
                fragment.requestPermissions(fragment.storagePermissions, 1)
            }
        }
    }
}
