/*
 * Wraps the two live-gift HTTP calls on the shared NetworkManager: fetching the gift catalog,
 * which GiftListParser turns into GiftItem rows, and placing a gift order, whose reply goes
 * through DiamondListParser. Both calls return at once, and results arrive only through the
 * supplied ApiCallback.
 */
package com.evnozo.Interlocution.MVP.liveGift.model

import com.evnozo.Interlocution.api.ApiCallback
import com.evnozo.Interlocution.api.ApiResponse
import com.evnozo.Interlocution.api.ApiResponse2
import com.evnozo.Interlocution.api.parser.DiamondListParser
import com.evnozo.Interlocution.network.JsonRequest
import com.evnozo.Interlocution.network.NetworkManager

class GiftApi {
    /**
     * 获取可用礼物列表
     */
    fun loadGiftList(listApiRequestListener: ApiCallback<ApiResponse2<GiftItem>>) {
        val url = "https://api.service.example/ask/live/gift/list"
        val networkManager = NetworkManager.getInstance()
        // The request carries no body, only the parser and callback; GiftPresenter.loadGifts turns
        // its result into view calls.
        networkManager.request(url, GiftListParser(), listApiRequestListener)
    }

    fun sendGift(
        goodsId: Int,
        count: Int,
        toUserId: Int,
        position: String,
        liveChannel: String?,
        listener: ApiCallback<ApiResponse>
    ) {
        val url = "https://api.service.example/ask/live/gift/order"
        // Every value is sent as a string, e.g. goodsId 7 and count 3 become "7" and "3";
        // live_channel is left out entirely when liveChannel is null rather than sent empty.
        val postData = JsonRequest()
        postData.put("gift_id", goodsId.toString())
        postData.put("gift_count", count.toString())
        postData.put("to_user_id", toUserId.toString())
        postData.put("position", position)
        if (liveChannel != null) {
            postData.put("live_channel", liveChannel)
        }

        val networkManager = NetworkManager.getInstance()
        networkManager.request(url, postData, DiamondListParser(), listener)
    }
}
