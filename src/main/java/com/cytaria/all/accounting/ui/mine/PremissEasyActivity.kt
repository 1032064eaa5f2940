/*
 * Shows a permission screen with a button for each of these settings: notifications, drawing over
 * other apps and exemption from battery optimizations, plus background start and lock-screen
 * display on Xiaomi and vivo devices. Each get* method reads one setting and paints its button:
 * enabled with a call-to-action label while the setting is off, disabled with a done label once it
 * is on. States come from public platform APIs, from AppOpsManager through reflection, or from
 * vivo content providers queried by package name. initData branches on the manufacturer stored by
 * initView, so initView must have run first. onResume and onActivityResult read the states again
 * when the user comes back from a settings screen; clicks open platform or vendor settings, with
 * fallbacks when a vendor screen cannot be started.
 */
package com.cytaria.all.accounting.ui.mine

import android.app.Activity
import android.app.AppOpsManager
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.os.Process
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.cytaria.all.accounting.R
import com.cytaria.all.accounting.bean.BatteryChangeEvent
import com.cytaria.all.accounting.bean.Setbean
import com.cytaria.all.accounting.ui.base.BaseEasyActivity
import com.cytaria.all.accounting.util.DeviceUtils
import com.cytaria.all.accounting.util.NotificationsUtils
import com.cytaria.all.accounting.util.StatusBarUtil
import com.cytaria.all.accounting.vm.BatteryViewModel
import app.accounting.adapter.SetBeanAdapter

class PremissEasyActivity : BaseEasyActivity() {
    lateinit var adapter: SetBeanAdapter
    lateinit var titles: Array<String>
    lateinit var images: IntArray
    /**
     * Cached by getStatus and read by getNotification; it stays false until getStatus first runs,
     * which happens in onResume.
     */
    private var notificationEnabled: Boolean = false
    var notificationManager: NotificationManager? = null
    /**
     * Set in initView and compared against the exact, case-sensitive strings "Xiaomi" and "vivo";
     * a null value matches neither, so the generic branches apply.
     */
    private var manufacturer: String? = null
    /**
     * onActivityResult matches on these request codes to decide which button to repaint.
     */
    private val REQUEST_NOTIFA = 1
    private val REQUEST_BACKRUN = 2
    /**
     * Only written on API 26 and above, where getStatus also checks the channel; on older releases
     * it stays false and is not consulted.
     */
    private var notificationChannelEnabled: Boolean = false
    lateinit var setbean: Setbean
    /**
     * Holds the last battery level delivered to the observer that onResume registers.
     */
    private var percent: Int = 0

    /**
     * Paints the battery-optimization button. It stays clickable while PowerManager reports the
     * package as still subject to optimizations, and is disabled once the package is exempt;
     * initData calls it, and so does a RESULT_OK return for REQUEST_BACKRUN.
     */
    private fun getWhite() {
        if (!isIgnoringBatteryOptimizations()) {
            findViewById<TextView>(R.id.tv_save_white).setBackgroundResource(2131165451)
            findViewById<TextView>(R.id.tv_save_white).text = "快速设置"
            findViewById<TextView>(R.id.tv_save_white).isEnabled = true
            return
        }
        findViewById<TextView>(R.id.tv_save_white).setBackgroundResource(2131165487)
        findViewById<TextView>(R.id.tv_save_white).text = "已开启"
        findViewById<TextView>(R.id.tv_save_white).isEnabled = false
    }

    /**
     * Xiaomi lock-screen button, driven by canShowLockView; a reflection failure counts as not
     * granted, so the button stays clickable.
     */
    private fun getMiSp() {
        if (!canShowLockView(this)) {
            findViewById<TextView>(R.id.tv_sp).setBackgroundResource(2131165451)
            findViewById<TextView>(R.id.tv_sp).text = "立即开启"
            findViewById<TextView>(R.id.tv_sp).isEnabled = true
            return
        }
        findViewById<TextView>(R.id.tv_sp).setBackgroundResource(2131165487)
        findViewById<TextView>(R.id.tv_sp).text = "已开启"
        findViewById<TextView>(R.id.tv_sp).isEnabled = false
    }

    /**
     * Xiaomi background-start button, driven by canBackgroundStart and painted the same way as
     * getMiSp but on tv_tc.
     */
    private fun getMiStatus() {
        if (!canBackgroundStart(this)) {
            findViewById<TextView>(R.id.tv_tc).setBackgroundResource(2131165451)
            findViewById<TextView>(R.id.tv_tc).text = "立即开启"
            findViewById<TextView>(R.id.tv_tc).isEnabled = true
            return
        }
        findViewById<TextView>(R.id.tv_tc).setBackgroundResource(2131165487)
        findViewById<TextView>(R.id.tv_tc).text = "已开启"
        findViewById<TextView>(R.id.tv_tc).isEnabled = false
    }

    /**
     * Refreshes both cached notification flags for getNotification and paints the notification
     * button. On API 26 and above the setting counts as on only when both the app-wide switch and
     * the Notifa channel are on. For example, notifications on but the channel off leaves the
     * button enabled.
     */
    private fun getStatus() {
        notificationEnabled = NotificationsUtils.areNotificationsEnabled(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Gated on the version because notification channels exist only from API 26.
            notificationChannelEnabled = NotificationsUtils.checkNotificationsChannelEnabled(this, "Notifa")
            if (notificationEnabled && notificationChannelEnabled) {
                findViewById<TextView>(R.id.tv_sqx).setBackgroundResource(2131165487)
                findViewById<TextView>(R.id.tv_sqx).text = "已开启"
                findViewById<TextView>(R.id.tv_sqx).isEnabled = false
                return
            }
            findViewById<TextView>(R.id.tv_sqx).setBackgroundResource(2131165451)
            findViewById<TextView>(R.id.tv_sqx).text = "立即开启"
            findViewById<TextView>(R.id.tv_sqx).isEnabled = true
        } else {
            // Any exception raised while painting is ignored, and the button keeps its previous
            // look.
            try {
                if (notificationEnabled) {
                    findViewById<TextView>(R.id.tv_sqx).setBackgroundResource(2131165487)
                    findViewById<TextView>(R.id.tv_sqx).text = "已开启"
                    findViewById<TextView>(R.id.tv_sqx).isEnabled = false
                } else {
                    findViewById<TextView>(R.id.tv_sqx).setBackgroundResource(2131165451)
                    findViewById<TextView>(R.id.tv_sqx).text = "立即开启"
                    findViewById<TextView>(R.id.tv_sqx).isEnabled = true
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Overlay button painted from checkFloatPermission; initData calls it on non-vivo devices, and
     * onResume calls it on every device.
     */
    private fun getFloat() {
        if (checkFloatPermission(this)) {
            findViewById<TextView>(R.id.tv_xf).setBackgroundResource(2131165487)
            findViewById<TextView>(R.id.tv_xf).text = "已开启"
            findViewById<TextView>(R.id.tv_xf).isEnabled = false
            return
        }
        findViewById<TextView>(R.id.tv_xf).setBackgroundResource(2131165451)
        findViewById<TextView>(R.id.tv_xf).text = "立即开启"
        findViewById<TextView>(R.id.tv_xf).isEnabled = true
    }

    // vivo reports 0 for a granted floating window permission and 1 for a denied one
    private fun getVivo() {
        // A status other than 0 or 1 leaves the button as it was.
        if (getFloatPermissionStatus(this) == 1) {
            findViewById<TextView>(R.id.tv_xf).setBackgroundResource(2131165451)
            findViewById<TextView>(R.id.tv_xf).text = "立即开启"
            findViewById<TextView>(R.id.tv_xf).isEnabled = true
        } else if (getFloatPermissionStatus(this) == 0) {
            findViewById<TextView>(R.id.tv_xf).setBackgroundResource(2131165487)
            findViewById<TextView>(R.id.tv_xf).text = "已开启"
            findViewById<TextView>(R.id.tv_xf).isEnabled = false
        }
    }

    /**
     * vivo lock-screen button. The value 1 paints it as off, and getVivoLockStatus also returns 1
     * when there is no cursor, no row or an exception; any other value paints it as on.
     */
    private fun getVivoSp() {
        if (getVivoLockStatus(this) == 1) {
            findViewById<TextView>(R.id.tv_sp).setBackgroundResource(2131165451)
            findViewById<TextView>(R.id.tv_sp).text = "立即开启"
            findViewById<TextView>(R.id.tv_sp).isEnabled = true
            return
        }
        findViewById<TextView>(R.id.tv_sp).setBackgroundResource(2131165487)
        findViewById<TextView>(R.id.tv_sp).text = "已开启"
        findViewById<TextView>(R.id.tv_sp).isEnabled = false
    }

    /**
     * vivo background-start button; like getVivoSp, only the value 1 counts as off, and every
     * other value counts as granted.
     */
    private fun getVivoHt() {
        if (getvivoBgStartActivityPermissionStatus(this) == 1) {
            findViewById<TextView>(R.id.tv_tc).setBackgroundResource(2131165451)
            findViewById<TextView>(R.id.tv_tc).text = "立即开启"
            findViewById<TextView>(R.id.tv_tc).isEnabled = true
            return
        }
        findViewById<TextView>(R.id.tv_tc).setBackgroundResource(2131165487)
        findViewById<TextView>(R.id.tv_tc).text = "已开启"
        findViewById<TextView>(R.id.tv_tc).isEnabled = false
    }

    /**
     * Click handler for the notification button; it relies on the flags cached by the last
     * getStatus call and opens nothing when they show the setting on.
     */
    private fun getNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Opens the settings screen when either the app-wide switch or the channel is off,
            // which matches the rule getStatus uses to enable the button.
            if (!notificationEnabled || !notificationChannelEnabled) {
                val intent = Intent()
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                // The package goes under the platform extra key here; the else branch sends it as
                // app_package together with app_uid instead.
                intent.putExtra("android.provider.extra.APP_PACKAGE", packageName)
                // Started for a result so that onActivityResult can repaint, which it does only
                // when the result is RESULT_OK.
                startActivityForResult(intent, REQUEST_NOTIFA)
            }
        } else if (!notificationEnabled) {
            val intent = Intent()
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra("app_package", packageName)
            intent.putExtra("app_uid", applicationInfo.uid)
            startActivityForResult(intent, REQUEST_NOTIFA)
        }
    }

    // Calls the hidden AppOpsManager.checkOpNoThrow through reflection
    private fun canBackgroundStart(context: Context): Boolean {
        val appOpsManager = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        var allowed = false
        try {
            val method = appOpsManager.javaClass.getMethod(
                "checkOpNoThrow",
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                String::class.java
            )
            // Mode 0 is AppOpsManager.MODE_ALLOWED; any other mode, a missing method or a failed
            // cast all give false.
            val mode = method.invoke(appOpsManager, 10021, Process.myUid(), context.packageName) as Int
            if (mode == 0) {
                allowed = true
            }
            return allowed
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    // Calls the hidden AppOpsManager.checkOpNoThrow through reflection
    fun canShowLockView(context: Context): Boolean {
        val appOpsManager = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        var allowed = false
        try {
            val method = appOpsManager.javaClass.getMethod(
                "checkOpNoThrow",
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                String::class.java
            )
            // Same lookup as canBackgroundStart but with op 10020; again only mode 0 counts as
            // allowed.
            val mode = method.invoke(appOpsManager, 10020, Process.myUid(), context.packageName) as Int
            if (mode == 0) {
                allowed = true
            }
            return allowed
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * True only once the package has been exempted from battery optimizations; this PowerManager
     * call exists from API 23.
     */
    private fun isIgnoringBatteryOptimizations(): Boolean {
        return (getSystemService(Context.POWER_SERVICE) as PowerManager).isIgnoringBatteryOptimizations(packageName)
    }

    /**
     * Tries the launcher entries of four vendor packages in order, and each exception moves on to
     * the next; an exception from the last one is not caught.
     */
    private fun goOPPOSetting() {
        try {
            showActivity("com.coloros.phonemanager")
        } catch (e: Exception) {
            try {
                showActivity("com.oppo.safe")
            } catch (e1: Exception) {
                try {
                    showActivity("com.coloros.oppoguardelf")
                } catch (e2: Exception) {
                    showActivity("com.coloros.safecenter")
                }
            }
        }
    }

    private fun goVIVOSetting() {
        showActivity("com.iqoo.secure")
    }

    /**
     * Tries the startup-manager list first and then the boot-start activity; a failure of the
     * second start is not caught.
     */
    private fun goHuaweiSetting() {
        try {
            showActivity("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity")
        } catch (e: Exception) {
            showActivity("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.bootstart.BootStartActivity")
        }
    }

    private fun goXiaomiSetting() {
        showActivity("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity")
    }

    /**
     * Launches whatever launcher intent PackageManager reports for the package.
     */
    private fun showActivity(packageName: String) {
        startActivity(getPackageManager().getLaunchIntentForPackage(packageName))
    }

    private fun showActivity(packageName: String, activityDir: String) {
        val intent = Intent()
        intent.component = ComponentName(packageName, activityDir)
        // NEW_TASK makes the vendor activity start in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    /**
     * Reads overlay permission through Settings.canDrawOverlays, available from API 23.
     */
    fun checkFloatPermission(context: Context): Boolean {
        return Settings.canDrawOverlays(this)
    }

    /**
     * Fallback vivo lookup that reads currentmode from the first row matching the package. It
     * returns 1, which getVivo paints as off, when there is no cursor or no row, and it does not
     * catch query exceptions.
     */
    private fun getFloatPermissionStatus2(context: Context): Int {
        val packageName = context.packageName
        val uri = Uri.parse("content://com.vivo.permissionmanager.provider.permission/float_window_apps")
        var status = 1
        val selectionArgs = arrayOf(packageName)
        val cursor: Cursor? = context.contentResolver.query(uri, null, "pkgname = ?", selectionArgs, null)
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                status = cursor.getInt(cursor.getColumnIndex("currentmode"))
                cursor.close()
            } else {
                cursor.close()
            }
        }
        return status
    }

    // Falls back to the permission manager provider when the iqoo provider has no entry
    fun getFloatPermissionStatus(context: Context?): Int {
        // A null context throws IllegalArgumentException with this message before any query.
        requireNotNull(context) { "context is null" }
        val packageName = context.packageName
        val uri = Uri.parse("content://com.iqoo.secure.provider.secureprovider/allowfloatwindowapp")
        val selectionArgs = arrayOf(packageName)
        val cursor: Cursor? = context.contentResolver.query(uri, null, "pkgname = ?", selectionArgs, null)
        val status: Int
        if (cursor != null) {
            cursor.columnNames
            // A matching row decides the result; otherwise the cursor is closed first and the
            // second provider is queried.
            if (cursor.moveToFirst()) {
                status = cursor.getInt(cursor.getColumnIndex("currentlmode"))
                cursor.close()
            } else {
                cursor.close()
                status = getFloatPermissionStatus2(context)
            }
        } else {
            status = getFloatPermissionStatus2(context)
        }
        return status
    }

    /**
     * Reads currentstate for the package from the vivo lock-screen provider. A missing cursor, an
     * empty result or any Throwable all give 1.
     */
    fun getVivoLockStatus(context: Context): Int {
        val packageName = context.packageName
        val uri = Uri.parse("content://com.vivo.permissionmanager.provider.permission/control_locked_screen_action")
        var status = 1
        val selectionArgs = arrayOf(packageName)
        try {
            // Catching Throwable covers a missing provider or a refused query, both of which end
            // in the default 1.
            val cursor: Cursor? = context.contentResolver.query(uri, null, "pkgname = ?", selectionArgs, null)
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    status = cursor.getInt(cursor.getColumnIndex("currentstate"))
                    cursor.close()
                } else {
                    cursor.close()
                }
                return status
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return 1
    }

    /**
     * Same pattern as getVivoLockStatus but against the background-activity provider; 1 is the
     * default for every failure.
     */
    fun getvivoBgStartActivityPermissionStatus(context: Context): Int {
        val packageName = context.packageName
        val uri = Uri.parse("content://com.vivo.permissionmanager.provider.permission/start_bg_activity")
        var status = 1
        val selectionArgs = arrayOf(packageName)
        try {
            val cursor: Cursor? = context.contentResolver.query(uri, null, "pkgname = ?", selectionArgs, null)
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    status = cursor.getInt(cursor.getColumnIndex("currentstate"))
                    cursor.close()
                } else {
                    cursor.close()
                }
                return status
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return 1
    }

    /**
     * Opens the vivo permission page for this package, choosing the activity from the device
     * model.
     */
    private fun goVivoManager(context: Context) {
        // Example: the model "vivo Y85A" contains Y85 but also Y85A, so it skips this branch and
        // takes the SoftPermissionDetailActivity path; "vivo Y85" takes this branch with tab 1.
        if ((Build.MODEL.contains("Y85") && !Build.MODEL.contains("Y85A")) || Build.MODEL.contains("vivo Y53L")) {
            val intent = Intent()
            intent.setClassName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.PurviewTabActivity")
            intent.putExtra("packagename", context.packageName)
            intent.putExtra("tabId", "1")
            context.startActivity(intent)
            return
        }
        // If the detail activity cannot be started, the platform app-details page for the package
        // opens instead.
        try {
            val intent = Intent()
            intent.setClassName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity")
            intent.action = "secure.intent.action.softPermissionDetail"
            intent.putExtra("packagename", context.packageName)
            context.startActivity(intent)
        } catch (e: Exception) {
            val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
            intent.data = Uri.fromParts("package", context.packageName, null)
            context.startActivity(intent)
        }
    }

    /**
     * Tries PermissionsEditorActivity, then AppPermissionsEditorActivity, each given the package
     * in extra_pkgname, and finally the platform app-details page, whose start is not guarded.
     */
    private fun goMiManager(context: Context) {
        try {
            val intent = Intent("miui.intent.action.APP_PERM_EDITOR")
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity")
            intent.putExtra("extra_pkgname", context.packageName)
            context.startActivity(intent)
        } catch (e: Exception) {
            try {
                val intent = Intent("miui.intent.action.APP_PERM_EDITOR")
                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity")
                intent.putExtra("extra_pkgname", context.packageName)
                context.startActivity(intent)
            } catch (e1: Exception) {
                val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                intent.data = Uri.fromParts("package", context.packageName, null)
                context.startActivity(intent)
            }
        }
    }

    /**
     * Asks the system to exempt this package from battery optimizations; a start failure, such as
     * no activity to handle the intent, is logged and ignored.
     */
    fun requestIgnoreBatteryOptimizations() {
        try {
            val intent = Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS")
            intent.data = Uri.parse("package:" + packageName)
            startActivityForResult(intent, REQUEST_BACKRUN)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Opens the overlay permission page without asking for a result, so only the getFloat call in
     * onResume repaints the button afterwards.
     */
    fun requestFloatPermission(context: Activity) {
        val intent = Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION")
        intent.data = Uri.parse("package:" + context.packageName)
        context.startActivity(intent)
    }

    override fun setLayoutId(): Int {
        return 2131427386
    }

    /**
     * Paints the battery and overlay buttons, shows or hides the two vendor rows and wires every
     * click; it depends on the manufacturer value set in initView.
     */
    override fun initData() {
        getWhite()
        LinearLayoutManager(this).orientation = LinearLayoutManager.HORIZONTAL
        // The match is exact, so a manufacturer reported in another letter case hides both rows.
        if ("Xiaomi" == manufacturer || "vivo" == manufacturer) {
            findViewById<LinearLayout>(R.id.ll_mui).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_sp).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.ll_mui).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_sp).visibility = View.GONE
        }
        if ("vivo" == manufacturer) {
            getVivo()
        } else {
            getFloat()
        }
        // On vivo the overlay click opens the vendor permission page, because getVivo reads the
        // state from vivo providers rather than the platform check.
        findViewById<TextView>(R.id.tv_xf).setOnClickListener {
            if ("vivo" == manufacturer) {
                goVivoManager(this)
            } else {
                requestFloatPermission(this)
            }
        }
        findViewById<TextView>(R.id.tv_sqx).setOnClickListener {
            getNotification()
        }
        findViewById<TextView>(R.id.tv_save_white).setOnClickListener {
            requestIgnoreBatteryOptimizations()
        }
        // On a device that is neither Xiaomi nor vivo this click does nothing; on those two
        // vendors it opens the same page as tv_sp.
        findViewById<TextView>(R.id.tv_tc).setOnClickListener {
            if ("Xiaomi" == manufacturer) {
                goMiManager(this)
            }
            if ("vivo" == manufacturer) {
                goVivoManager(this)
            }
        }
        findViewById<TextView>(R.id.tv_sp).setOnClickListener {
            if ("Xiaomi" == manufacturer) {
                goMiManager(this)
            }
            if ("vivo" == manufacturer) {
                goVivoManager(this)
            }
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        // initData reads this field, so it has to be set before initData runs.
        manufacturer = DeviceUtils.getManufacturer()
        StatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_top))
        findViewById<TextView>(R.id.tv_title).text = "权限管理"
    }

    /**
     * onResume repaints the notification state on every return, but getWhite runs again only here
     * or in initData.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            if (requestCode == REQUEST_NOTIFA && resultCode == Activity.RESULT_OK) {
                getStatus()
            } else if (requestCode == REQUEST_BACKRUN && resultCode == Activity.RESULT_OK) {
                getWhite()
            }
        } catch (e: Exception) {
        }
    }

    override fun onResume() {
        super.onResume()
        val vm = ViewModelProvider(viewModelStore, defaultViewModelProviderFactory).get(BatteryViewModel::class.java)
        // The observer of the previous resume is removed first, as the LiveData drops observers of
        // this owner only when it is destroyed; so one observer writes percent.
        vm.batteryLiveData.removeObservers(this)
        vm.batteryLiveData.observe(this, Observer<BatteryChangeEvent> { event ->
            percent = event.percent
        })
        // Runs on every resume so that changes made in settings screens show up, and it refreshes
        // the flags getNotification reads.
        getStatus()
        // The vendor-specific checks run only for exact manufacturer matches, in the same way
        // initData shows its rows.
        if ("Xiaomi" == manufacturer) {
            getMiStatus()
            getMiSp()
        }
        if ("vivo" == manufacturer) {
            getVivoHt()
            getVivoSp()
        }
        getFloat()
    }
}
