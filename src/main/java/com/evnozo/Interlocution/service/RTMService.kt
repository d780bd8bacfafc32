/*
 * Foreground service that keeps this device's RTM messaging connection alive. startService clears
 * skipRestart and starts the service in the foreground; onCreate and onStartCommand both post the
 * foreground notification. Each start sets up and logs in the RTM client only when the application
 * has none yet, then runs an online check. On destroy the service starts itself again unless
 * skipRestart is set, and only when notifications are enabled and the screen is on or the app is
 * in the foreground.
 */
package com.evnozo.Interlocution.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder

import androidx.core.content.ContextCompat

import com.evnozo.Interlocution.MyApplication
import com.evnozo.Interlocution.utils.DensityUtils
import com.evnozo.Interlocution.utils.NotificationUtils
import com.evnozo.Interlocution.utils.rtm.RtmManager
import com.evnozo.core.log.Logger2

/*
* RTMService类，用于在当前设备消息接收通道建立连接
* */
class RTMService : Service() {
    companion object{
        private var skipRestart = false
        /**
         * Setting the flag to true lets the next destroy end the service without a restart.
         */
        fun setSkipRestart(flag:Boolean){
            skipRestart = flag
        }
        fun startService(context: Context){
            Logger2.log("MRTMService", "启动RTM服务")
            val intent = Intent(context, RTMService::class.java)
            // Cleared on each start, so an earlier stop without restart does not carry over.
            setSkipRestart(false)
            // Uses startForegroundService on Android O and later, and a plain startService before
            // that.
            ContextCompat.startForegroundService(context, intent)
        }
    }
    override fun onCreate() {
        super.onCreate()
        Logger2.log("MRTMService", "onCreate")
        // On O and later, a service started with startForegroundService must call startForeground
        // soon after, or the system stops it.
        startForegroundNotice()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Logger2.log("MRTMService", "onStartCommand")
        startForegroundNotice()
        // Setup and login run only when there is no client, so later starts go straight to the
        // online check.
        if (MyApplication.getInstance().rtmClient == null) {
            // 初始化RTMClient
            RtmManager.getInstance().initClient()
            RtmManager.getInstance().initRtmCallManager()
            // 登录rtm
            Logger2.log("MRTMService", "登录rtm")
            RtmManager.getInstance().fetchTokenAndLogin()
        }
        // 检测是否在线
        Logger2.log("MRTMService", "检测是否在线并登录")
        RtmManager.getInstance().checkSelfOnline()
        return START_STICKY
    }


    override fun onDestroy() {
        super.onDestroy()
        Logger2.log("MRTMService", "onDestroy")
        if (skipRestart) {
            return
        }
        // Restarts only when the application instance and its context exist and notifications are
        // enabled.
        if (MyApplication.getInstance() != null && MyApplication.getInstance().applicationContext != null && MyApplication.getInstance().isNotifyEnabled) {
            restartIfNeeded()
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    private fun restartIfNeeded() {
        Logger2.log("MRTMService", "reStartService-----start")
        val isScreenOn = DensityUtils.isScreenOn()
        // Restarts when the screen is on or the app is in the foreground. With the screen off and
        // the app in the background, it stays stopped.
        if (isScreenOn || !MyApplication.getInstance().isInBackground) {
            Logger2.log("MRTMService", "reStartService-----Yes")
            startService(this)
        }
    }

    private fun startForegroundNotice() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            Logger2.log("MRTMService", "提醒服务运行中")
            // 2 is the notification id. Repeated calls with the same id update a single
            // notification. Below O none is posted and the service runs as a plain started
            // service.
            startForeground(
                    2,
                    NotificationUtils.buildForegroundNotification(this, "提醒服务运行中")
            )
        }
    }
}
