/*
 * Wraps the Agora RTM client in one shared instance that owns the client, one channel and a call
 * manager, and lets call and channel work report back through caller-supplied success and failure
 * lambdas. Construction builds the client, with log file setup, and then attaches the call manager
 * to it. fetchTokenAndLogin fetches a server token and hands it to RtmLoginManager; the self and
 * peer online checks can start that login again or rebuild the client first. The call methods read
 * and replace the local and remote invitations held in mRtmCallInvitationState, and handleError
 * filters their failure codes. The channel methods act on mChannel, which joinChannel replaces.
 */
package com.evnozo.Interlocution.utils.rtm

import com.evnozo.Interlocution.MyApplication
import com.evnozo.Interlocution.R
import com.evnozo.Interlocution.api.ApiCallback
import com.evnozo.Interlocution.api.ApiClient
import com.evnozo.Interlocution.api.ApiException
import com.evnozo.Interlocution.api.ApiResponse
import com.evnozo.Interlocution.utils.PrefUtils
import com.evnozo.core.log.Logger2
import io.agora.rtc.RtcEngine
import io.agora.rtm.ErrorInfo
import io.agora.rtm.ResultCallback
import io.agora.rtm.RtmCallManager
import io.agora.rtm.RtmChannel
import io.agora.rtm.RtmChannelListener
import io.agora.rtm.RtmClient
import io.agora.rtm.RtmMessage
import io.agora.rtm.SendMessageOptions
import java.io.File

/**
 * RTM 管理类
 */
class RtmManager {

    /**
     * RTM客户端
     */
    var mClient: RtmClient? = null
        /**
         * Readable outside the class, but only initClient assigns it.
         */
        private set

    /**
     * RTM频道
     */
    private var mChannel: RtmChannel? = null

    /**
     * 用户呼叫控制类
     */
    private var mRtmCallManager: RtmCallManager? = null

    /**
     * Login work goes through this shared login manager instance; this class only supplies the
     * token and user id.
     */
    private val login: RtmLoginManager = RtmLoginManager.getInstance()

    /**
     * 呼叫事件监听
     */
    private var mRtmCallEventHandler = RtmCallEventHandler()

    /**
     * 本地与远端呼叫邀请
     */
    val mRtmCallInvitationState = RtmCallInvitationState()

    /**
     * 重试次数
     */
    private var loginRetryCount = 0

    /**
     * The client must exist before initRtmCallManager reads mClient?.rtmCallManager; in the other
     * order the call manager would stay null.
     */
    init {
        initClient()

        //初始化用户呼叫控制类
        initRtmCallManager()
    }


    /**
     * Creates the client with the app id from resources, trying a second time if the first
     * creation throws. If both attempts throw, mClient stays null and every later mClient?. call
     * does nothing.
     */
    fun initClient() {

        val agoraAppId: String = MyApplication.getInstance().getString(R.string.agora_app_id)

        // An exception is turned into null here so that the second attempt below can run.
        this.mClient = try {
            RtmClient.createInstance(
                MyApplication.getInstance().applicationContext,
                agoraAppId,
                RtmClientEventListener()
            )
        } catch (e: Exception) {
            null
        }

        // Reached with a null client only when the first createInstance threw.
        if (this.mClient == null) {
            this.mClient = try {
                RtmClient.createInstance(
                    MyApplication.getInstance().applicationContext,
                    agoraAppId,
                    RtmClientEventListener()
                )
            } catch (e: Exception) {
                null
            }
        }

        // Runs even with a null client; the setters inside are then skipped by their null-safe
        // calls.
        setupLogFile()
    }

    /**
     * 初始化用户呼叫控制类
     */
    fun initRtmCallManager() {
        Logger2.debug("MRTMManager", "初始化用户呼叫管理器")
        // With a null client the call manager also becomes null, and the call methods that use it
        // then send nothing and fire no callback.
        mRtmCallManager = mClient?.rtmCallManager
        mRtmCallManager?.setEventListener(mRtmCallEventHandler)
        // Clearing here drops any invitations tied to the call manager being replaced.
        mRtmCallInvitationState.reset()
    }

    /**
     * 从服务端获取 RTM 登录 Token 值
     */
    fun fetchTokenAndLogin() {
        // Asynchronous; login happens later inside onSuccess, not before this method returns.
        ApiClient.getRtmLoginInfo(object : ApiCallback<ApiResponse> {
            override fun onSuccess(code: Int, data: ApiResponse?) {
                Logger2.debug("MRTMManager", "getRTMLoginInfoAndLogin")
                // 未取到 token 时重新获取
                if (data?.getString("token") == null) {
                    // loginRetryCount is shared with onError and only ever grows, so one
                    // instance makes at most two refetches in total: counts 0 and 1 retry, and 2
                    // stops.
                    if (loginRetryCount > 1) return
                    loginRetryCount += 1
                    fetchTokenAndLogin()
                    return
                }
                // The check above returned whenever data or its token was null, so data is known
                // to be non-null here.
                val token = data.getString("token")
                if (!PrefUtils.isEmpty(token)) {
                    PrefUtils.isEmpty(token)
                }
                Logger2.debug("MRTMManager", "getRTMLoginInfoAndLogin   执行登录")
                try {
                    // The user id is passed in string form as the RTM user id.
                    login.loginWithToken(token, MyApplication.getInstance().currentUser.uid.toString())
                } catch (e: Exception) {
                    // A login exception is only logged; it does not touch loginRetryCount or start
                    // another fetch.
                    Logger2.debug("MRTMManager", "login error$e")
                }
            }

            // Request errors share the same retry limit as a missing token; once the count reaches
            // 2, further errors are dropped silently.
            override fun onError(e: ApiException) {
                if (loginRetryCount > 1) return
                loginRetryCount += 1
                fetchTokenAndLogin()
            }

            override fun onStart() {

            }
        })
    }

    /**
     * 登出RTM
     */
    fun logOut() {
        Logger2.debug("MRTMManager", "doRTMLogOut 登出")
        // Only the login session ends; the client, the channel and the call manager are kept.
        login.logOut()
    }


    /**
     * 查询自己是否在线，离线时重新登录
     */
    fun checkSelfOnline() {
        // The query set holds just the current user's id, for example {"42"} when the uid is 42.
        val peerIdSet = setOf(MyApplication.getInstance().currentUser.uid.toString())
        mClient?.queryPeersOnlineStatus(
            peerIdSet,
            object : ResultCallback<Map<String?, Boolean?>?> {
                override fun onSuccess(statusMap: Map<String?, Boolean?>?) {
                    Logger2.debug("MRTMManager", "queryPeersOnlineStatus onSuccess：" + statusMap?.toString())
                    // A null map or a missing key both give null here.
                    val status =
                        if (statusMap == null) null else statusMap[MyApplication.getInstance().currentUser.uid.toString()]
                    // Only an explicit false starts a new login: {"42": false} refetches the
                    // token, while {"42": true}, {} or a null map do nothing.
                    if (status == false) {
                        fetchTokenAndLogin()
                    }
                }

                override fun onFailure(info: ErrorInfo?) {
                    Logger2.debug(
                        "MRTMManager",
                        "queryPeersOnlineStatus onFailure：" + info?.errorCode + " || " + info?.errorDescription
                    )
                    // Code 0 is treated as no failure and ends here without any login.
                    if (info?.errorCode == 0) return
                    when {
                        //这些错误码直接重新登录
                        info?.errorCode == 3 || info?.errorCode == 4 || info?.errorCode == 102 -> fetchTokenAndLogin()
                        //其余错误先重建客户端再登录
                        else -> {
                            // A new client, with a fresh setupLogFile and its own call manager, is
                            // created before the login for any code other than 3, 4 or 102.
                            initClient()
                            initRtmCallManager()
                            fetchTokenAndLogin()
                        }
                    }
                }
            })
    }

    /**
     * 用于 设置 RTM sd 日志文件
     */
    fun setupLogFile() {
        // Everything is inside the try, so a failing directory or client call is logged instead of
        // being thrown to initClient.
        try {
            //内部存储
            val logDir =
                File(MyApplication.getInstance().applicationContext.filesDir.path + "/Brightday" + "/agora")
            if (!logDir.exists()) {
                logDir.mkdirs()
            }
            // One file per user; uid 42 gives channel_time_42_rtm.log.
            val logFileName =
                "channel_time_" + MyApplication.getInstance().currentUser.uid.toString() + "_rtm.log"
            Logger2.debug("MRTMManager", "setLogFile" + logDir.absoluteFile)
            // Each setter runs once and runs a second time only if it returns nonzero; when
            // mClient is null the condition is true, but the null-safe call skips it.
            if (mClient == null || mClient!!.setLogFile(logDir.absolutePath + File.separator + logFileName) != 0) {
                mClient?.setLogFile(logDir.absolutePath + File.separator + logFileName)
            }

            //log输出全部
            if (mClient == null || mClient!!.setLogFilter(15) != 0) {
                mClient?.setLogFilter(15)
            }
            //设置log大小
            if (mClient == null || mClient!!.setLogFileSize(1024 * 2) != 0) {
                mClient?.setLogFileSize(1024 * 2)
            }
        } catch (e: Exception) {
            Logger2.error("MRTMManager", "setLogFileError:" + e.message)
            e.printStackTrace()
        }
    }

    /**
     * 查询对方是否在线，在线回调 1，否则回调 0
     */
    fun checkPeerOnline(peerUid: String, action: (Int) -> Unit, actionFail: (Int) -> Unit) {
        // Both outcomes arrive through callbacks: action with 1 or 0, or actionFail with the SDK
        // error code.
        val peerIdSet = HashSet<String>()
        peerIdSet.add(peerUid)
        mClient?.queryPeersOnlineStatus(
            peerIdSet,
            object : ResultCallback<Map<String?, Boolean?>?> {
                override fun onSuccess(statusMap: Map<String?, Boolean?>?) {
                    Logger2.debug("MRTMManager", "queryPeersOnlineStatus-onSuccess $peerUid ${statusMap?.get(peerUid)}")
                    // Only true counts as online; false, a missing key or a null map all report 0.
                    if (statusMap?.get(peerUid) == true) {
                        action(1)
                    } else {
                        action(0)
                    }
                }

                override fun onFailure(errorInfo: ErrorInfo) {
                    Logger2.debug("MRTMManager", "queryPeersOnlineStatus-onFailure $peerUid $errorInfo")
                    // Code 0 fires neither callback.
                    if (errorInfo.errorCode == 0) return
                    actionFail(errorInfo.errorCode)
                    // After a failed peer query the caller's own status is checked, which may log
                    // in again or rebuild the client.
                    checkSelfOnline()
                }
            })
    }


    /**
     * 向对方请求呼叫
     * @param peerUid 请求呼叫者的用户ID
     * @param channel 请求呼叫者的通道名称
     * @param params 请求呼叫者的信息
     */
    fun sendCallInvitation(
        peerUid: String,
        channel: String,
        params: String,
        actionSuccess: () -> Unit,
        actionFail: (Int) -> Unit
    ) {
        // Attaches the call manager lazily; if the client is also null, nothing is sent and
        // neither callback fires.
        if (mRtmCallManager == null) initRtmCallManager()
        // Each send replaces the stored local invitation, so a later cancel or hang-up acts on
        // this one.
        mRtmCallInvitationState.localInvitation = mRtmCallManager?.createLocalInvitation(peerUid)
        mRtmCallInvitationState.localInvitation?.channelId = channel
        mRtmCallInvitationState.localInvitation?.content = params
        mRtmCallInvitationState.localInvitation?.let {
            mRtmCallManager?.sendLocalInvitation(
                it,
                object : ResultCallback<Void> {
                    override fun onSuccess(result: Void?) {
                        Logger2.debug("MRTMManager", "请求呼叫成功")
                        actionSuccess()
                    }

                    override fun onFailure(info: ErrorInfo?) {
                        // A failure with null info calls neither callback.
                        info?.let {
                            Logger2.debug("MRTMManager", "请求呼叫失败：" + it.errorCode)
                            handleError(it, actionFail)
                        }
                    }
                })
        }
    }

    /**
     * 取消呼叫窗口
     */
    fun cancelCallInvitation(peerUid: String, channel: String, actionSuccess: () -> Unit, actionFail: (Int) -> Unit) {
        // The invitation sent for this channel is the one cancelled; only for another channel is a
        // new invitation object built, which also replaces the stored one.
        if (mRtmCallInvitationState.localInvitation?.channelId != channel) {
            // The rebuilt invitation gets the channel id but no content, unlike the one made in
            // sendCallInvitation.
            mRtmCallInvitationState.localInvitation = mRtmCallManager?.createLocalInvitation(peerUid)
            mRtmCallInvitationState.localInvitation?.channelId = channel
        }
        mRtmCallInvitationState.localInvitation?.let {
            mRtmCallManager?.cancelLocalInvitation(it, object : ResultCallback<Void?> {
                override fun onSuccess(result: Void?) {
                    Logger2.debug("MRTMManager", "取消呼叫成功")
                    actionSuccess()
                }

                override fun onFailure(info: ErrorInfo?) {
                    info?.let {
                        Logger2.debug("MRTMManager", "取消呼叫失败：" + it.errorCode)
                        handleError(it, actionFail)
                    }
                }
            })
        }
    }


    /**
     * 处理呼叫操作失败的错误，错误码 0 和 1 不回调
     */
    private fun handleError(info: ErrorInfo, actionFail: (Int) -> Unit) {
        // Codes 0 and 1 are swallowed; every other code is logged and passed to actionFail, for
        // example 3 leads to actionFail(3).
        if (info.errorCode == 1) {
        } else if (info.errorCode == 0) {

        } else {
            Logger2.debug("MRTMManager", "失败原因：" + info.errorDescription)
            actionFail(info.errorCode)
        }
    }

    /**
     * 接受远端呼叫
     */
    fun acceptCall(actionSuccess: () -> Unit, actionFail: (Int) -> Unit) {
        Logger2.debug("MRTMManager", "接受呼叫 远端信息为null？：" + (mRtmCallInvitationState.remoteInvitation == null))
        // With no remote invitation the caller gets actionFail(-1), and the let below is skipped.
        if (mRtmCallInvitationState.remoteInvitation == null) actionFail(-1)
        mRtmCallInvitationState.remoteInvitation?.let {
            mRtmCallManager?.acceptRemoteInvitation(it, object : ResultCallback<Void> {
                override fun onSuccess(result: Void?) {
                    Logger2.debug("MRTMManager", "接受呼叫成功")
                    actionSuccess()
                }

                override fun onFailure(info: ErrorInfo?) {
                    Logger2.debug("MRTMManager", "接受呼叫失败:" + (info?.errorCode ?: -1))
                    if (info == null || info.errorCode == 0) return
                    when (info.errorCode) {
                        // Codes 4 and 5 end here with no callback at all.
                        4, 5 -> {
                            //这两种错误不做处理
                        }
                        //其他错误
                        else -> handleError(info, actionFail)
                    }
                }
            })
        }
    }

    /**
     * 拒绝呼叫
     */
    fun refuseCall(actionSuccess: () -> Unit, actionFail: (Int) -> Unit) {
        // The stored remote invitation is passed as it is, without the null check that acceptCall
        // makes.
        mRtmCallManager?.refuseRemoteInvitation(
            mRtmCallInvitationState.remoteInvitation,
            object : ResultCallback<Void> {
                override fun onSuccess(result: Void?) {
                    Logger2.debug("MRTMManager", "拒绝呼叫成功")
                    actionSuccess()
                }

                override fun onFailure(info: ErrorInfo?) {
                    Logger2.debug("MRTMManager", "拒绝呼叫失败")
                    Logger2.debug("MRTMManager", "拒绝呼叫失败：" + (info?.errorCode ?: -1))
                    if (info != null) {
                        handleError(info, actionFail)
                    }
                }
            })
    }

    /**
     * 挂断电话
     */
    fun hangUpCall(rtcEngine: RtcEngine, actionSuccess: () -> Unit, actionFail: (Int) -> Unit) {
        // The RTC channel is left first and whatever happens to the cancel afterwards, so a failed
        // cancel still leaves the caller out of the media channel.
        rtcEngine.leaveChannel()
        mRtmCallManager?.cancelLocalInvitation(
            mRtmCallInvitationState.localInvitation,
            object : ResultCallback<Void?> {
                override fun onSuccess(result: Void?) {
                    Logger2.debug("MRTMManager", "挂断成功")
                    actionSuccess()
                }

                override fun onFailure(info: ErrorInfo?) {
                    Logger2.debug("MRTMManager", "挂断成失败：" + (info?.errorCode ?: -1))
                    if (info == null) return
                    // The when has only an else branch, so every non-null failure goes through
                    // handleError.
                    when (info.errorCode) {
                        else -> handleError(info, actionFail)
                    }
                }
            })
    }


    /**
     * 清空电话
     */
    fun clearInvitation() {
        // Clears both local and remote invitations; initRtmCallManager does the same.
        mRtmCallInvitationState.reset()
    }


    /**
     *  加入频道
     * @param channel 频道名
     * @param listener 频道监听器
     */
    fun joinChannel(
        channel: String,
        listener: RtmChannelListener?,
        actionSuccess: () -> Unit,
        actionFail: (Int) -> Unit
    ) {
        try {
            // Creating and joining run on a new thread; the surrounding try only catches failures
            // in starting that thread, not errors thrown inside the Runnable.
            Thread(Runnable {
                // With a null listener the current mChannel is reused; if there is none, nothing
                // is joined and no callback fires.
                if (listener != null) {
                    mChannel = mClient?.createChannel(channel, listener)
                    if (mChannel == null) {
                        // A second createChannel is tried only when the first returned null.
                        mChannel = mClient?.createChannel(channel, listener)
                    }
                }
                mChannel?.join(object : ResultCallback<Void?> {
                    override fun onSuccess(result: Void?) {
                        Logger2.debug("MRTMManager", "加入频道成功！")
                        actionSuccess()
                    }

                    override fun onFailure(info: ErrorInfo?) {
                        Logger2.debug("MRTMManager", "加入频道失败:" + (info?.errorCode ?: -1) + '!')
                        info ?: return
                        // Codes 0, 2 and 6 are swallowed; any other code goes to actionFail.
                        when (info.errorCode) {
                            0 -> {
                            }
                            2 -> {
                            }
                            6 -> {
                            }
                            else -> actionFail(info.errorCode)
                        }
                    }
                })
            }).start()
        } catch (e: Exception) {
            Logger2.error("MRTMManager", e.toString())
            actionFail(-1)
            e.printStackTrace()
        }
    }

    /**
     * 离开频道
     */
    fun leaveChannel(actionSuccess: () -> Unit, actionFail: (Int) -> Unit) {
        // With no channel, neither callback fires.
        mChannel?.leave(LeaveChannelCallback(actionSuccess, actionFail))
    }

    /**
     * 释放频道
     */
    fun releaseChannel() {
        // The mChannel field still holds the released channel until a joinChannel with a listener
        // replaces it.
        mChannel?.release()
    }

    /**
     * 发送消息
     */
    fun sendMessage(rtmMessage: RtmMessage, actionSuccess: () -> Unit, actionFail: (Int) -> Unit) {
        val options = SendMessageOptions()
        // Every message sent through this method is marked for offline delivery.
        options.enableOfflineMessaging = true // 指定离线消息
        mChannel?.sendMessage(rtmMessage, options, SendMessageCallback(actionSuccess, actionFail))
    }

    /**
     * 主动离开频道回调
     */
    class LeaveChannelCallback(
        private val actionSuccess: () -> Unit,
        private val actionFail: (Int) -> Unit
    ) : ResultCallback<Void> {

        override fun onSuccess(result: Void?) {
            Logger2.debug("MRTMManager", "离开频道成功！")
            this.actionSuccess()
        }

        /**
         * Null info and codes 0, 2 and 3 fire no callback; any other code goes to actionFail.
         */
        override fun onFailure(info: ErrorInfo?) {
            Logger2.debug("MRTMManager", "离开频道失败" + (info?.errorCode ?: -1) + '！')
            if (info == null) return
            when (info.errorCode) {
                2,
                3 -> {

                }
                0 -> {
                }
                else -> actionFail(info.errorCode)
            }
        }
    }

    /**
     * 发送消息回调
     */
    class SendMessageCallback(
        private val actionSuccess: () -> Unit,
        private val actionFail: (Int) -> Unit
    ) : ResultCallback<Void> {

        override fun onSuccess(result: Void?) {
            Logger2.debug("MRTMManager", "发送消息成功！")
            actionSuccess()
        }

        override fun onFailure(info: ErrorInfo?) {
            Logger2.debug("MRTMManager", "发送消息失败" + (info?.errorCode ?: -1) + '！')
            info ?: return
            // Code 0 fires no callback, so the caller sees neither success nor failure.
            if (info.errorCode == 0) {
                return
            }
            actionFail(info.errorCode)
        }
    }

    companion object {

        /**
         * Built when the companion is first initialised, so getInstance returns this instance
         * unless the field is null.
         */
        private var mrtm: RtmManager? = RtmManager()

        /**
         * Synchronized so that concurrent callers cannot both see null and build two managers.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): RtmManager {
            Logger2.debug("MRTMManager", "mrtm == null:" + (mrtm == null))
            if (mrtm == null) {
                mrtm = RtmManager()
            }
            return mrtm!!
        }

    }
}
