package com.evnozo.Interlocution.utils.rtm

import com.evnozo.Interlocution.utils.LiveEventBusUtils
import com.evnozo.core.log.Logger2
import io.agora.rtm.RtmClientListener
import io.agora.rtm.RtmMessage
import io.agora.rtm.RtmStatusCode

/**
 * Connection events of the RTM client. When the server ends the login (the same user logged in
 * elsewhere) the call screen is told by "agora_login_fail"; an expired token is fetched again.
 */
class RtmClientEventListener : RtmClientListener {

    override fun onConnectionStateChanged(state: Int, reason: Int) {
        Logger2.debug("MRTMClient", "onConnectionStateChanged $state ($reason)")
        if (state == RtmStatusCode.ConnectionState.CONNECTION_STATE_ABORTED) {
            LiveEventBusUtils.postStringEvent("agora_login_fail", "agora_is_logout")
        }
    }

    override fun onMessageReceived(message: RtmMessage?, peerId: String?) {
    }

    override fun onTokenExpired() {
        RtmManager.getInstance().fetchTokenAndLogin()
    }

    override fun onPeersOnlineStatusChanged(peersStatus: MutableMap<String, Int>?) {
    }
}
