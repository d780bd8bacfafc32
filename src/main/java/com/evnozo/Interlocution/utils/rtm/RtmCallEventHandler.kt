/*
 * Receives Agora RTM call-invitation callbacks and passes them on to the rest of the app. Remote
 * cancel, local refuse, local accept and both failure callbacks wrap the invitation in
 * InvitationInfo and post it on LiveEventBusUtils under a string key. An incoming invitation is
 * stored in RtmManager's shared RtmCallInvitationState and opens VoiceActivity. The remaining
 * callbacks are only logged. Error code 0 in a failure callback posts nothing.
 */
package com.evnozo.Interlocution.utils.rtm

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.evnozo.Interlocution.MyApplication
import com.evnozo.Interlocution.VoiceActivity
import com.evnozo.Interlocution.utils.LiveEventBusUtils
import com.evnozo.core.log.Logger2
import io.agora.rtm.LocalInvitation
import io.agora.rtm.RemoteInvitation
import io.agora.rtm.RtmCallEventListener
import org.jetbrains.anko.runOnUiThread
import org.json.JSONObject

/**
 * rtm 状态变化响应
 */
class RtmCallEventHandler : RtmCallEventListener {
    /**
     * The application context lets VoiceActivity be started without any activity in the
     * foreground. It is fetched again in onRemoteInvitationReceived if it is null.
     */
    private var appContext: Context? = null

    init {
        appContext = MyApplication.getInstance().getApplicationContext()
    }

    override fun onRemoteInvitationCanceled(invitation: RemoteInvitation?) {
        Logger2.log("MRTMEventListener", "onRemoteInvitationCanceled")
        if (invitation != null) {
            val invitationInfo = InvitationInfo(invitation, 0)
            LiveEventBusUtils.postObjectEvent("onRemoteInvitationCanceledObserver", invitationInfo)
        }
    }

    override fun onRemoteInvitationRefused(invitation: RemoteInvitation?) {
        Logger2.log("MRTMEventListener", "onLocalInvitationRefused")
    }

    override fun onLocalInvitationFailure(invitation: LocalInvitation?, errorCode: Int) {
        Logger2.log("MRTMEventListener", "onLocalInvitationFailure")
        // Error code 0 is treated as no failure, so no event is posted.
        if (errorCode == 0) {
            return
        }
        if (invitation != null) {
            val invitationInfo = InvitationInfo(invitation, errorCode)
            // Local and remote failures share the "InvitationFailure" key. The payload's peerId is
            // the callee here and the caller in the remote case.
            LiveEventBusUtils.postObjectEvent("InvitationFailure", invitationInfo)
        }
    }

    override fun onLocalInvitationRefused(invitation: LocalInvitation?, response: String?) {
        Logger2.log("MRTMEventListener", "onLocalInvitationRefused${response ?: ""}")
        if(invitation!=null){
            val invitationInfo = InvitationInfo(invitation,0)
            LiveEventBusUtils.postObjectEvent("onLocalInvitationRefused", invitationInfo)
        }
    }

    override fun onLocalInvitationCanceled(invitation: LocalInvitation?) {
        Logger2.log("MRTMEventListener", "onLocalInvitationCanceled")
    }

    override fun onRemoteInvitationFailure(invitation: RemoteInvitation?, errorCode: Int) {
        Logger2.log("MRTMEventListener", "InvitationFailure")
        if (errorCode == 0) {
            return
        }
        if (invitation != null) {
            val invitationInfo = InvitationInfo(invitation, errorCode)
            LiveEventBusUtils.postObjectEvent("InvitationFailure", invitationInfo)
        }
    }

    override fun onLocalInvitationReceivedByPeer(invitation: LocalInvitation?) {
        Logger2.log("MRTMEventListener", "onLocalInvitationReceivedByPeer")
    }

    override fun onRemoteInvitationReceived(invitation: RemoteInvitation?) {
        Logger2.log("MRTMEventListener", "onRemoteInvitationReceived,返回给被叫：收到一个呼叫邀请。")
        if (invitation != null) {
            Logger2.log("MRTMEventListener", "onRemoteInvitationReceived,邀请来自：" + invitation.callerId)
            // The invitation is stored in the shared invitation state before the screen opens, so
            // it is kept even if the content is empty or unparsable.
            RtmManager.getInstance().mRtmCallInvitationState.remoteInvitation=invitation
            if (appContext == null) {
                appContext = MyApplication.getInstance().getApplicationContext()
            }
            val context = appContext
            if (context != null) {
                val content = invitation.content
                // An invitation with empty content stays stored but opens no screen.
                if (!TextUtils.isEmpty(content)) {
                    try {
                        val channelId = invitation.channelId
                        val callerId = invitation.callerId
                        // The content must be a JSON object. Missing keys become "" through
                        // optString, or 0 through optInt for the level. A parse error is caught,
                        // so no screen opens.
                        val jsonObject = JSONObject(content)
                        val avatar = jsonObject.optString("avatar")
                        val toToken = jsonObject.optString("toToken")
                        val nickname = jsonObject.optString("nickname")
                        val postId = jsonObject.optString("postId")
                        val levelNum = jsonObject.optInt("user_consumption_level")
                        val iconUrl = jsonObject.optString("all_consumption_img")
                        val intent = Intent(context, VoiceActivity::class.java)
                        intent.putExtra("toToken", toToken)
                        intent.putExtra("avatar", avatar)
                        intent.putExtra("name", nickname)
                        intent.putExtra("postId", postId)
                        intent.putExtra("user_consumption_level", levelNum)
                        intent.putExtra("all_consumption_img", iconUrl)
                        // calltype 0 marks this launch as an incoming call. The channel name and
                        // caller account come from the invitation itself, not from the JSON.
                        intent.putExtra("calltype", 0)
                        intent.putExtra("channelName", channelId)
                        intent.putExtra("account", callerId)
                        // Required by Android when startActivity is called from a non-activity
                        // context.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        // The Anko runOnUiThread extension posts the start to the main thread,
                        // since the RTM callback may arrive on another thread.
                        context.runOnUiThread {
                            context.startActivity(intent)}
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    override fun onLocalInvitationAccepted(invitation: LocalInvitation?, response: String?) {
        Logger2.log("MRTMEventListener", "onLocalInvitationAccepted${response ?: ""}")
        if(invitation!=null){
            val invitationInfo = InvitationInfo(invitation,0)
            LiveEventBusUtils.postObjectEvent("onLocalInvitationAccepted",invitationInfo)
        }
    }

    override fun onRemoteInvitationAccepted(invitation: RemoteInvitation?) {
        Logger2.log("MRTMEventListener", "onRemoteInvitationAccepted")
    }

    companion object
}
