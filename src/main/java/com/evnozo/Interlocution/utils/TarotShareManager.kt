/*
 * Grants a one-time free coupon after a tarot share round trip, driven by three string events on
 * the event bus. Start and background events each set a flag. A complete event acts only when both
 * flags are set: it clears them and, if no coupon was requested before, calls the coupon API. On
 * success it shows the server message as a toast and opens FreeCouponResultActivity through the
 * activity field. The instance from get() must be registered before events arrive and unregistered
 * with the same observer objects.
 */
package com.evnozo.Interlocution.utils

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.widget.Toast

import androidx.lifecycle.Observer

import com.growingio.android.sdk.autoburry.VdsAgent
import com.evnozo.Interlocution.FreeCouponResultActivity
import com.evnozo.Interlocution.MyApplication
import com.evnozo.Interlocution.api.ApiCallback
import com.evnozo.Interlocution.api.ApiClient
import com.evnozo.Interlocution.api.ApiException
import com.evnozo.Interlocution.api.ApiResponse

class TarotShareManager {
    /**
     * This must be set before the complete event arrives, or the result screen is skipped because
     * startActivity goes through a null-safe call.
     */
    var activity: Activity? = null

    /**
     * Both flags stay set until a qualifying complete event clears them, so the start and
     * background events may arrive in either order.
     */
    private var shareStarted = false
    private var inBackground = false

    private val startObserver = object : Observer<String> {
        override fun onChanged(value: String?) {
            value ?: return
            shareStarted = true
        }
    }

    private val backgroundObserver = object : Observer<String> {
        override fun onChanged(value: String?) {
            value ?: return
            inBackground = true
        }
    }

    private val completeObserver = object : Observer<String> {
        override fun onChanged(value: String?) {

            // 分享已开始且曾切到后台时，才请求分享奖励
            if (!shareStarted) {
                return
            }

            if (!inBackground) {
                return
            }

            // The flags are cleared before the null check, so a complete event with a null value
            // still uses up a start-and-background pair without requesting a coupon.
            inBackground = false
            shareStarted = false

            value ?: return

            if (PrefUtils.isCouponRequested()) {
                return
            }

            // The request mark is written before the call, and onError does nothing, so the coupon
            // is requested at most once per stored mark, whatever the outcome.
            PrefUtils.markCouponRequested()

            ApiClient.requestFreeCoupon(object : ApiCallback<ApiResponse> {
                override fun onStart() {

                }

                override fun onSuccess(code: Int, response: ApiResponse?) {

                    val context = MyApplication.getInstance()

                    if (context.applicationContext == null) {
                        //未初始化完成
                        return
                    }

                    if (response == null) {
                        return
                    }

                    PrefUtils.setTarotShareCouponReceived()

                    if (!response.getString("msg").isNullOrEmpty()) {
                        val toast = Toast.makeText(
                            context.applicationContext,
                            response.getString("msg"),
                            Toast.LENGTH_SHORT
                        )
                        toast.show()
                        VdsAgent.showToast(toast)
                    }

                    val intent = Intent(context.applicationContext, FreeCouponResultActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                    // A status of "0" sets isSuc to true and any other number sets it to false. A
                    // missing or empty status leaves the extra unset.
                    val status = response.getString("status")
                    if (!status.isNullOrEmpty()) {
                        if (Integer.parseInt(status) == 0) {
                            intent.putExtra("isSuc", true)
                        } else {
                            intent.putExtra("isSuc", false)
                        }
                    }

                    try {
                        activity?.startActivity(intent)
                    } catch (e: Exception) {
                        Log.e("TarotShare", e.message + "")
                    }

                }

                override fun onError(apiException: ApiException?) {

                }
            })

        }
    }

    /**
     * These event keys must match the ones in unregister exactly, including spelling, or removal
     * misses the observer.
     */
    fun register() {
        try {
            LiveEventBusUtils.observeForever(
                String::class.java,
                "start_tarot_share",
                startObserver
            )
            LiveEventBusUtils.observeForever(
                String::class.java,
                "complete_tarot_share",
                completeObserver
            )
            LiveEventBusUtils.observeForever(
                String::class.java,
                "tarot_share_backgound",
                backgroundObserver
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun unregister() {
        try {
            LiveEventBusUtils.removeStringObserver("start_tarot_share", startObserver)
            LiveEventBusUtils.removeStringObserver("complete_tarot_share", completeObserver)
            LiveEventBusUtils.removeStringObserver("tarot_share_backgound", backgroundObserver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {

        @Volatile
        private var instance: TarotShareManager? = null

        fun get(): TarotShareManager {
            // The volatile field lets callers skip the lock once the instance is set. The second
            // null check inside the lock stops two threads from each creating an instance.
            return instance ?: synchronized(this) {
                instance ?: TarotShareManager().also { instance = it }
            }
        }
    }
}
