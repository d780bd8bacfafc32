/*
 * Pairs a gift with the LiveUser whose avatar and nickname GiftQueueManager shows beside it when
 * the pair is queued as one banner.
 */
package com.evnozo.Interlocution.MVP.liveGift.model

import com.evnozo.Interlocution.api.LiveUser
import com.evnozo.Interlocution.api.PageCallback
import java.io.Serializable

class GiftState : PageCallback, Serializable {
    var gift = GiftItem()
    var user = LiveUser()
}
