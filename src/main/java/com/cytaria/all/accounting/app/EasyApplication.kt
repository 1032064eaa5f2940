package com.cytaria.all.accounting.app

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import android.text.TextUtils
import com.cytaria.all.accounting.service.FrontNotifyTime
import com.cytaria.all.accounting.util.ChannelUtil
import com.cytaria.all.accounting.util.SPUtils
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.logger.Level
import kotlin.properties.Delegates

/**
 * Application subclass. onCreate runs once in every process the app starts, so heavy setup below
 * is gated on the process name.
 */
class EasyApplication :Application(){
    val PROCESSNAME = "com.cytaria.all.accounting"
    // The process name as the platform reports it (not /proc/self/cmdline, which on a JVM host is
    // the JVM's command line). Null when it can't be found, and then the setup below is skipped.
    private fun getProcessName(context: Context): String? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) return Application.getProcessName()
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return activityManager.runningAppProcesses?.firstOrNull { it.pid == Process.myPid() }?.processName
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
    }

    override fun onCreate() {
        super.onCreate()
        // Set before the process filter so every process has CONTEXT. The widget handler reads it
        // without a passed context.
        CONTEXT = applicationContext
        //友盟的主进程和当前进程不等时singleton判断会失效,要过滤掉
        //主进程的名字为包名
        if (!TextUtils.equals(PROCESSNAME, getProcessName(this))) return
        startKoin {
            // Koin 2.2's INFO logging times module loading with a kotlin.time class that changed
            // shape in later Kotlin releases (IncompatibleClassChangeError), so log errors only.
            androidLogger(Level.ERROR)
            androidContext(this@EasyApplication)
            modules(appModule)
        }
        MMKV.initialize(this)
        // Analytics start only once agreement_status has been stored as true; until then no
        // analytics setup runs.
        if (SPUtils.getInstance("app_config").getBoolean("agreement_status", false)) {
            //先预初始化
            UMConfigure.preInit(this, "YOUR_UMENG_APPKEY", ChannelUtil.getChannel(this));
            //再正式初始化
            UMConfigure.init(this, "YOUR_UMENG_APPKEY", ChannelUtil.getChannel(this), UMConfigure.DEVICE_TYPE_PHONE, "");
            //友盟统计选择页面采集模式
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
            //调用该方法开启进程采集
            UMConfigure.setProcessEvent(true)
        }

        FrontNotifyTime.showNotification(this)
    }

    // Called by hosts that end the application (the JVM test host between tests): lets the next
    // start begin a new Koin.
    override fun onTerminate() {
        super.onTerminate()
        stopKoin()
    }

    companion object {
        /**
         * notNull throws IllegalStateException if CONTEXT is read before onCreate assigns it.
         */
        var CONTEXT: Context by Delegates.notNull()
    }
}
