package com.cytaria.all.accounting.app

import android.app.Application
import android.content.Context
import android.text.TextUtils
import com.cytaria.all.accounting.service.FrontNotify
import com.cytaria.all.accounting.util.ChannelUtil
import com.cytaria.all.accounting.util.SPUtils
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.logger.Level
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import kotlin.properties.Delegates

/**
 * Application subclass. onCreate runs once in every process the app starts, so heavy setup below
 * is gated on the process name.
 */
class EasyApplication :Application(){
    val PROCESSNAME = "com.cytaria.all.accounting"
    private fun getProcessName(context: Context): String? {
        val reader: BufferedReader
        try {
            reader = BufferedReader(FileReader(File("/proc/self/cmdline")))
            var processName = reader.readLine()
            // /proc/self/cmdline pads the name with NUL bytes. Trimming every char <= ' ' strips
            // them along with whitespace, so the result can match PROCESSNAME.
            processName = processName.trim { it <= ' ' }
            return processName
        } catch (exception: Exception) {
            exception.printStackTrace()
        }

        // Null when the file can't be read. TextUtils.equals then fails, and all setup after the
        // process check is skipped.
        return null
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
            androidLogger(Level.INFO)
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

        FrontNotify.showNotification(this)
    }

    companion object {
        /**
         * notNull throws IllegalStateException if CONTEXT is read before onCreate assigns it.
         */
        var CONTEXT: Context by Delegates.notNull()
    }
}
