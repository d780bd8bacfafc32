/*
 * Serializable snapshot of an Agora RTM call invitation plus an error code. It is built from
 * either an outgoing LocalInvitation or an incoming RemoteInvitation, so it can be posted as an
 * event payload. For outgoing invitations peerId holds the callee id, and for incoming ones it
 * holds the caller id. Only channelId and errorCode can be read from outside.
 */
package com.evnozo.Interlocution.utils.rtm

import io.agora.rtm.LocalInvitation
import io.agora.rtm.RemoteInvitation
import java.io.Serializable

class InvitationInfo : Serializable {
    private var peerId: String = ""
    private var content: String = ""
    var channelId: String = ""
        private set
    private var response: String = ""
    /**
     * Starts at -1, but both constructors overwrite it with the invitation's state.
     */
    private var state: Int = -1
    /**
     * RtmCallEventHandler passes 0 for non-failure events and the RTM error code for failures.
     */
    var errorCode: Int
        private set

    constructor(invitation: LocalInvitation, error: Int){
        if (peerId.isBlank()) {
            peerId = ""
        }
        if (content.isBlank()) {
            content = ""
        }
        if (channelId.isBlank()) {
            channelId = ""
        }
        if (response.isBlank()) {
            response = ""
        }
        this.peerId = invitation.getCalleeId()
        this.content = invitation.getContent()
        this.channelId = invitation.getChannelId()
        this.response = invitation.getResponse()
        this.state = invitation.getState()
        this.errorCode=error;
    }
    constructor(invitation: RemoteInvitation, error: Int){
        if (peerId.isBlank()) {
            peerId = ""
        }
        if (content.isBlank()) {
            content = ""
        }
        if (channelId.isBlank()) {
            channelId = ""
        }
        if (response.isBlank()) {
            response = ""
        }
        this.peerId = invitation.getCallerId()
        this.content = invitation.getContent()
        this.channelId = invitation.getChannelId()
        this.response = invitation.getResponse()
        this.state = invitation.getState()
        this.errorCode= error;
    }
}
