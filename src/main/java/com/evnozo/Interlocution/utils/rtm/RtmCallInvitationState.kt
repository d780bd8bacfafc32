/*
 * Holds the invitations of the call in progress and is shared through RtmManager.
 * RtmCallEventHandler writes remoteInvitation when a call arrives. reset clears the invitations
 * and channel name but keeps uid, which is taken from the current user at construction.
 */
package com.evnozo.Interlocution.utils.rtm

import com.evnozo.Interlocution.MyApplication
import com.evnozo.Interlocution.entity.Account2
import com.evnozo.core.log.Logger2
import io.agora.rtm.LocalInvitation
import io.agora.rtm.RemoteInvitation

class RtmCallInvitationState {
    private var uid: Int = 0
    var remoteInvitation: RemoteInvitation? = null
    var localInvitation: LocalInvitation?= null
    private var channelName: String? = null

    /**
     * Construction requires MyApplication to already hold a current user, since its uid is read
     * here.
     */
    init {
        val myApplication: MyApplication = MyApplication.getInstance()
        val currentUser: Account2 = myApplication.currentUser
        uid= currentUser.uid
    }

    fun reset(){
        Logger2.log("MRTMEngineConfig", "reset")
        localInvitation=null
        remoteInvitation=null
        channelName=null
    }

    companion object
}
