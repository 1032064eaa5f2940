/*
 * Home-screen widget provider that shows a percentage as text and a progress bar. onUpdate and the
 * shared handler run the same steps: read the current value from WidgetConfig, nudge it upward,
 * save it under "widgetCurrent", render it, attach a click broadcast to AppWidgetReceiver and push
 * the views to every instance of this provider. onUpdate also starts a handler chain that repeats
 * this every ten minutes for a limited number of ticks. refreshWidget redraws the stored value
 * without changing it. The companion holds one RemoteViews and one Handler, shared by every call
 * in the process.
 */
package com.cytaria.all.accounting.appwidget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.RemoteViews
import com.cytaria.all.accounting.R
import com.cytaria.all.accounting.app.EasyApplication
import com.cytaria.all.accounting.util.MmkvUtil
import com.cytaria.all.accounting.util.SPUtils
import widget.helper.app.core.config.WidgetConfig
import java.util.Random

class WidgetActivity : AppWidgetProvider() {

      /**
       * Removing any single instance cancels the pending refresh chain; the next onUpdate starts
       * it again.
       */
      override fun onDeleted(context: Context?, appWidgetIds: IntArray?) {
        super.onDeleted(context, appWidgetIds)
        Log.i("mw", "删除onDeleted")
        updateHandler.removeCallbacksAndMessages(null)
    }

    override fun onDisabled(context: Context) {
        super.onDisabled(context)
        Log.i("mw", "全部删除onDisabled")
        // Cleared only when the last instance is gone, and set again in onEnabled when the first
        // one is added.
        SPUtils.getInstance().put("isCreateWidget",false)
        updateHandler.removeCallbacksAndMessages(null)
    }


     override fun onEnabled(context: Context) {
        super.onEnabled(context)
        SPUtils.getInstance().put("isCreateWidget",true)
        Log.i("mw", "首次新增onEnabled")
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        super.onReceive(context, intent)

    }

    override fun onUpdate(
        context: Context?, appWidgetManager: AppWidgetManager?, appWidgetIds: IntArray?) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        // Built once and then reused by onUpdate, the handler and refreshWidget.
        if (remoteViews == null) {
            // The !! throws if the system passes a null context.
            remoteViews = RemoteViews(context!!.packageName, R.layout.widget_activity)
        }
        var current = WidgetConfig.getInstance().getCurrent()
        val baseValue = WidgetConfig.getInstance().baseValue
        // A value of zero counts as not yet set: it is seeded to baseValue plus 0 to 39. Below 90
        // it rises by 0 to 4 on each update, so 88 becomes anything from 88 to 92. At 90 or above
        // it stays the same.
        if (current == 0) {
            current = Random().nextInt(40) + baseValue
        } else if (current < 90) {
            current += Random().nextInt(5)
        }
        MmkvUtil.setInt("widgetCurrent", current)

        // At 70 or above the text is drawn in #FF4B13 and widgetProgressTwo takes the place of
        // widgetProgress. Below 70 the colour is #0396FF and the other bar is shown. Both bars use
        // a maximum of 100.
        if (current >= 70) {
            remoteViews!!.setTextViewText(R.id.WidgetBfb, "$current%")
            remoteViews!!.setTextColor(R.id.WidgetBfb, Color.parseColor("#FF4B13"))
            remoteViews!!.setViewVisibility(R.id.widgetProgress, View.GONE)
            remoteViews!!.setViewVisibility(R.id.widgetProgressTwo, View.VISIBLE)
            remoteViews!!.setProgressBar(R.id.widgetProgressTwo, 100, current, false)
        } else {
            remoteViews!!.setTextViewText(R.id.WidgetBfb, "$current%")
            remoteViews!!.setTextColor(R.id.WidgetBfb, Color.parseColor("#0396FF"))
            remoteViews!!.setViewVisibility(R.id.widgetProgress, View.VISIBLE)
            remoteViews!!.setViewVisibility(R.id.widgetProgressTwo, View.GONE)
            remoteViews!!.setProgressBar(R.id.widgetProgress, 100, current, false)
        }

        //点击事件
        val updateIntent = Intent()
        updateIntent.setClass(context!!, AppWidgetReceiver::class.java)
        updateIntent.action = "net.qingtian.UPDATA_STATUS_FROM_WIDGET_START"


        // Request code 10 with FLAG_UPDATE_CURRENT reuses one broadcast PendingIntent for every
        // render.
        val pendingIntent = PendingIntent.getBroadcast(context, 10, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        remoteViews!!.setOnClickPendingIntent( R.id.rl_root, pendingIntent)

        //更新
        val componentName = ComponentName(context, WidgetActivity::class.java)
        // The update targets the provider's ComponentName, so every placed instance gets the same
        // views. If the manager is null, nothing is pushed.
        appWidgetManager?.updateAppWidget(componentName, remoteViews)

        // Any earlier chain is cancelled before a new one starts with what = 1 ten minutes later,
        // so repeated onUpdate calls never stack chains.
        updateHandler.removeCallbacksAndMessages(null)
        updateHandler.sendEmptyMessageDelayed(1,600000)
    }

    companion object WidgetRefresher {
        var remoteViews: RemoteViews? = null
        var initialized = false
        /**
         * Runs on the main looper. The message's what field counts ticks: each tick refreshes and
         * re-posts what + 1 with a 600000 ms (ten minute) delay.
         */
        val updateHandler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                // Ticks 1 to 15 each refresh, which is fifteen refreshes over 150 minutes. When
                // tick 16 arrives it only clears the queue, and the chain ends.
                if (msg.what > 15) {
                    removeCallbacksAndMessages(null)
                } else {
                    val msgWhat = msg.what + 1
                    if (null == remoteViews) {
                        // Uses the application context because the handler holds none of its own.
                        // EasyApplication.CONTEXT must already be set by its onCreate.
                        remoteViews = RemoteViews(EasyApplication.CONTEXT.packageName, R.layout.widget_activity)
                    }

                    // The same increment-and-save rule as onUpdate, so the value keeps rising with
                    // each tick until it reaches 90.
                    var current = WidgetConfig.getInstance().getCurrent()
                    val baseValue = WidgetConfig.getInstance().baseValue
                    if (current == 0) {
                        current = Random().nextInt(40) + baseValue
                    } else if (current < 90) {
                        current += Random().nextInt(5)
                    }
                    MmkvUtil.setInt("widgetCurrent", current)

                    if (current >= 70) {
                        remoteViews!!.setTextViewText(R.id.WidgetBfb, "$current%")
                        remoteViews!!.setTextColor(R.id.WidgetBfb, Color.parseColor("#FF4B13"))
                        remoteViews!!.setViewVisibility(R.id.widgetProgress, View.GONE)
                        remoteViews!!.setViewVisibility(R.id.widgetProgressTwo, View.VISIBLE)
                        remoteViews!!.setProgressBar(R.id.widgetProgressTwo, 100, current, false)
                    } else {
                        remoteViews!!.setTextViewText(R.id.WidgetBfb, "$current%")
                        remoteViews!!.setTextColor(R.id.WidgetBfb, Color.parseColor("#0396FF"))
                        remoteViews!!.setViewVisibility(R.id.widgetProgress, View.VISIBLE)
                        remoteViews!!.setViewVisibility(R.id.widgetProgressTwo, View.GONE)
                        remoteViews!!.setProgressBar(R.id.widgetProgress, 100, current, false)
                    }

                    //点击事件
                    val updateIntent = Intent()
                    updateIntent.setClass(EasyApplication.CONTEXT, AppWidgetReceiver::class.java)
                    updateIntent.action = WidgetActivity.getUpdateAction()
                    val pendingIntent = PendingIntent.getBroadcast(EasyApplication.CONTEXT, 10, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT)
                    remoteViews!!.setOnClickPendingIntent(R.id.rl_root, pendingIntent)

                    //更新
                    val appWidgetManager = AppWidgetManager.getInstance(EasyApplication.CONTEXT)
                    val componentName = ComponentName(EasyApplication.CONTEXT, WidgetActivity::class.java)
                    appWidgetManager.updateAppWidget(componentName, remoteViews)

                    sendEmptyMessageDelayed(msgWhat, 600000)
                }
            }
        }

        /**
         * The same action string that onUpdate and refreshWidget write inline.
         */
        fun getUpdateAction(): String {
            return "net.qingtian.UPDATA_STATUS_FROM_WIDGET_START"
        }

        /**
         * Redraws the value WidgetConfig already holds, with no random increment and no save, and
         * schedules nothing.
         */
        fun refreshWidget(context: Context) {
            if (null == remoteViews) {
                remoteViews = RemoteViews(context.packageName, R.layout.widget_activity)
            }

            // Here a zero is shown as 0% instead of being seeded.
            val current = WidgetConfig.getInstance().getCurrent()
            if (current >= 70) {
                remoteViews!!.setTextViewText(R.id.WidgetBfb, "$current%")
                remoteViews!!.setTextColor(R.id.WidgetBfb, Color.parseColor("#FF4B13"))
                remoteViews!!.setViewVisibility(R.id.widgetProgress, View.GONE)
                remoteViews!!.setViewVisibility(R.id.widgetProgressTwo, View.VISIBLE)
                remoteViews!!.setProgressBar(R.id.widgetProgressTwo, 100, current, false)
            } else {
                remoteViews!!.setTextViewText(R.id.WidgetBfb, "$current%")
                remoteViews!!.setTextColor(R.id.WidgetBfb, Color.parseColor("#0396FF"))
                remoteViews!!.setViewVisibility(R.id.widgetProgress, View.VISIBLE)
                remoteViews!!.setViewVisibility(R.id.widgetProgressTwo, View.GONE)
                remoteViews!!.setProgressBar(R.id.widgetProgress, 100, current, false)
            }

            //点击事件
            val updateIntent = Intent()
            updateIntent.setClass(context, AppWidgetReceiver::class.java)
            updateIntent.action = "net.qingtian.UPDATA_STATUS_FROM_WIDGET_START"

            val pendingIntent = PendingIntent.getBroadcast(context, 10, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT)
            remoteViews!!.setOnClickPendingIntent(R.id.rl_root, pendingIntent)

            //更新
            val appWidgetManager = AppWidgetManager.getInstance(context)
            val componentName = ComponentName(context, WidgetActivity::class.java)
            appWidgetManager.updateAppWidget(componentName, remoteViews)
        }
    }
}
