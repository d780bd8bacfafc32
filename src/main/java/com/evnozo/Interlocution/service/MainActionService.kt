/*
 * Runs in the background, listens on the event bus for four string events and requests a free
 * coupon once a share flow is complete. onCreate registers the observers and onDestroy removes the
 * same instances. The start-share and background events each set a flag, and the complete event
 * goes on only when both are set, clearing them first. A stored preference flag then limits the
 * service to one pending coupon request. On a non-null success it shows the server message as a
 * toast and opens FreeCouponResultActivity with an isSuc extra taken from the response status.
 */
package com.evnozo.Interlocution.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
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
import com.evnozo.Interlocution.utils.LiveEventBusUtils
import com.evnozo.Interlocution.utils.PrefUtils

class MainActionService : Service() {
    private val tag = "MainActionService"
    private var binder: MyBinder? = null
    private var inBackground: Boolean = false
    private var shareStarted: Boolean = false

    override fun onBind(intent: Intent): IBinder? {
        // Normally returns the binder made in onCreate, and falls back to a new MyBinder if none
        // exists.
        return binder ?: MyBinder()
    }

    override fun onCreate() {
        super.onCreate()
        binder = MyBinder()
        // observeForever delivers events without a lifecycle owner, so each registration must be
        // undone in onDestroy with the same observer object.
        LiveEventBusUtils.observeForever(
            String::class.java,
            "after_good_mark_im_happy",
            goodMarkObserver
        )
        LiveEventBusUtils.observeForever(
            String::class.java,
            "start_tarot_share",
            startShareObserver
        )
        LiveEventBusUtils.observeForever(
            String::class.java,
            "complete_tarot_share",
            completeShareObserver
        )
        LiveEventBusUtils.observeForever(
            String::class.java,
            "tarot_share_backgound",
            backgroundObserver
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        LiveEventBusUtils.removeStringObserver("after_good_mark_im_happy", goodMarkObserver)
        LiveEventBusUtils.removeStringObserver("start_tarot_share", startShareObserver)
        LiveEventBusUtils.removeStringObserver("complete_tarot_share", completeShareObserver)
        LiveEventBusUtils.removeStringObserver("tarot_share_backgound", backgroundObserver)
    }

    /**
     * Has no members; binding yields only a connection to this service.
     */
    inner class MyBinder : Binder() {}

    /**
     * Observer properties are initialised when the service is constructed, so they exist before
     * onCreate registers them.
     */
    private val goodMarkObserver = object : Observer<String> {
        override fun onChanged(value: String?) {
            // Null values are ignored; non-null ones go to onGoodMark, which has an empty body.
            value?.let {
                onGoodMark(it)
            }
        }
    }
    private val startShareObserver = object : Observer<String> {
        override fun onChanged(value: String?) {
            if (value != null) {
                // Any non-null value counts; its content is not read.
                shareStarted = true
            }
        }
    }
    private val backgroundObserver = object : Observer<String> {
        override fun onChanged(value: String?) {
            if (value != null) {
                // Set by the background event; the complete event needs it as well as shareStarted.
                inBackground = true
            }
        }
    }
    private val completeShareObserver = object : Observer<String> {
        override fun onChanged(value: String?) {
            // 只有在前两个事件都收到后才请求免费券
            if (shareStarted == false) {
                return
            }
            if (inBackground == false) {
                return
            }
            // Both flags are cleared before the null check, so even a null complete event uses up
            // the pair, and the next request needs both events again.
            inBackground = false
            shareStarted = false
            if (value != null) {
                // The stored flag blocks a second request while one is pending. A non-null success
                // or an error resets it; after a null response no further request is sent.
                if (PrefUtils.isCouponRequested()) {
                    return
                }
                PrefUtils.markCouponRequested()
                ApiClient.requestFreeCoupon(object : ApiCallback<ApiResponse> {
                    override fun onStart() {

                    }

                    override fun onSuccess(code: Int, response: ApiResponse?) {
                        val appContext =
                            MyApplication.getInstance().applicationContext ?: return
                        if (response != null) {
                            PrefUtils.resetCouponRequest()
                            // The toast appears only for a non-empty msg, and VdsAgent is told
                            // about each toast shown.
                            response.getString("msg").takeIf { it.isNotEmpty() }?.let {
                               val toast = Toast.makeText(MyApplication.getInstance().applicationContext, it, Toast.LENGTH_SHORT)
                                toast.show()
                                VdsAgent.showToast(toast)
                            }
                            // Started from a service rather than an activity, so
                            // FLAG_ACTIVITY_NEW_TASK is needed. FLAG_ACTIVITY_NO_USER_ACTION keeps
                            // the current activity from getting a user-leave hint.
                            val intent = Intent(
                                MyApplication.getInstance().applicationContext,
                                FreeCouponResultActivity::class.java
                            ).apply {
                                addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
                                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            }
                            // A status of "0" gives isSuc true, and any other number gives false.
                            // An empty status adds no extra, and a non-numeric one makes parseInt
                            // throw here, outside the try below.
                            response.getString("status").takeIf { it.isNotEmpty() }?.let {
                                val num = Integer.parseInt(it)
                                if (num == 0) {
                                    intent.putExtra("isSuc", true)
                                } else {
                                    intent.putExtra("isSuc", false)
                                }
                            }
                            // A failure to start the activity is logged, not rethrown.
                            try {
                                startActivity(intent)
                            } catch (e: Exception) {
                                Log.e(tag, e.message + "")
                            }
                        }
                    }

                    override fun onError(e: ApiException) {
                        // Clearing the flag lets the next complete event request again.
                        PrefUtils.resetCouponRequest()
                    }
                })
            }
        }
    }

    private fun onGoodMark(value: String) {
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // START_STICKY asks the system to recreate the service after a kill; the intent is not
        // read here, so a null one is fine.
        return START_STICKY
    }
}
