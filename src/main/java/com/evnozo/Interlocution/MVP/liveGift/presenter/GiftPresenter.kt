/*
 * Loads the gift catalog through GiftApi and passes the outcome to GiftView: loading on start, the
 * list on success and a message on error. The Activity is held only to check whether it is
 * finishing before results are shown.
 */
package com.evnozo.Interlocution.MVP.liveGift.presenter

import android.app.Activity
import com.evnozo.Interlocution.MVP.liveGift.View.GiftView
import com.evnozo.Interlocution.MVP.liveGift.model.GiftApi
import com.evnozo.Interlocution.MVP.liveGift.model.GiftItem
import com.evnozo.Interlocution.api.ApiCallback
import com.evnozo.Interlocution.api.ApiException
import com.evnozo.Interlocution.api.ApiResponse2

class GiftPresenter(
    val activity: Activity,
    val view: GiftView
) {
    private val api: GiftApi = GiftApi()

    fun loadGifts() {
        this.api.loadGiftList(object : ApiCallback<ApiResponse2<GiftItem>> {
            override fun onStart() {
                view.showLoading()
            }

            override fun onSuccess(tag: Int, data: ApiResponse2<GiftItem>?) {
                // A reply that arrives after the Activity has begun finishing is dropped, so a
                // closing screen is not updated.
                if (activity.isFinishing) {
                    return
                }
                // A null result shows nothing and leaves the view as it was.
                if (data != null) {
                    view.showGifts(data)
                }
            }

            override fun onError(error: ApiException?) {
                // Falls back to the fixed text "获取失败" when there is no exception or it has no
                // message.
                if (error == null || error.message == null) {
                    view.showError("获取失败")
                } else {
                    view.showError(error.message!!)
                }
            }
        })
    }
}
