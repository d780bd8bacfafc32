/*
 * Keeps one Play Billing client that loads details for one product code, starts its purchase flow,
 * consumes purchases the user owns and then confirms each consumed purchase with the app server
 * through ApiClient. Callers set skuIds, and optionally autoConsume, activity and
 * purchaseListener, before startDataSourceConnections. After a successful setup, the product
 * details are queried and, if autoConsume is on, owned purchases are fetched. Purchases from
 * onPurchasesUpdated or queryPurchasesAsync go to processPurchases, which keeps signature-checked
 * ones and consumes them. Each successful consume posts the purchase JSON to the server. Failed
 * consumes and failed confirmations are stored by LitePal as LocalJsonBean rows keyed by token,
 * removed again on success and sent again by retry. Billing events are counted as statistics and
 * also posted as LiveEventBus string events.
 */
package com.evnozo.Interlocution.utils.GooglePay

import android.app.Activity
import android.app.Application
import android.text.TextUtils
import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.growingio.android.sdk.collection.GrowingIO
import com.evnozo.Interlocution.BaseActivity
import com.evnozo.Interlocution.MyApplication
import com.evnozo.Interlocution.api.ApiCallback
import com.evnozo.Interlocution.api.ApiClient
import com.evnozo.Interlocution.api.ApiException
import com.evnozo.Interlocution.api.ApiResponse
import com.evnozo.Interlocution.utils.LiveEventBusUtils
import com.evnozo.Interlocution.utils.StatisticsUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.litepal.LitePal

/**
 * Payment repository: class that interacts with the Google Play billing client.
 * BillingRepository.getInstance(getApplication())
 */
class BillingRepository private constructor(private val application: Application) : BillingClientStateListener, PurchasesUpdatedListener {
    /**
     * Used only to show loading and toasts around the server confirmation. Every use checks for
     * null, so confirmation still runs when no screen is set.
     */
    var activity: BaseActivity? = null
    /**
     * Shared by all purchases and batches. It is reset to 0 only when a consume gives up, never
     * after a consume succeeds.
     */
    var consumeRetryCount = 0//Consume retry count
    /**
     * Shared by all confirmations and reset only in retryOrSaveFail after a purchase is saved as
     * failed. A successful confirmation leaves it unchanged.
     */
    private var saveFailCount = 0//Server confirmation retry count
    /**
     * Built anew by initBillingClient. Only queryProducts checks whether it is initialized, so
     * startDataSourceConnections or queryProducts must run before any other method that uses it.
     */
    lateinit var playStoreBillingClient: BillingClient
    /**
     * Stays null until a product query returns at least one item, and is cleared again by
     * endDataSourceConnections.
     */
    var skuDetails: SkuDetails? = null//Product information
    var purchasesReady = false
    /**
     * The single product id used both for the details query and for splitting purchases in
     * processPurchases.
     */
    var skuIds=""//Merchandise code
    /** Whether owned purchases are settled (consumed and confirmed) each time the client connects. */
    var autoConsume = true

    /**
     * Set skuIds before calling this, because the product query that runs after a successful setup
     * reads it.
     */
    fun startDataSourceConnections() {
        Log.d(RepositoryTAG, "startDataSourceConnections")
        initBillingClient()
    }

    /**
     * Resets the per-session fields to their defaults and closes the client. The field still holds
     * the closed client, so queryProducts, which checks readiness, builds a new one.
     */
    fun endDataSourceConnections() {
        skuIds=""
        skuDetails=null
        autoConsume = true
        playStoreBillingClient.endConnection()
        Log.d(RepositoryTAG, "endDataSourceConnections")
    }

    /**
     * Replaces the current client with a new one and registers this object as its purchase
     * listener. It connects right away, and the outcome arrives in onBillingSetupFinished.
     */
    private fun initBillingClient() {
        playStoreBillingClient = BillingClient
            .newBuilder(application.applicationContext)
            .enablePendingPurchases()
            .setListener(this)
            .build()
        connectToPlayBillingService()
    }

    /**
     * Starts a connection only when the client is not ready. It returns true when an attempt was
     * started and false when the client was already ready, and no caller here uses the result.
     */
    private fun connectToPlayBillingService(): Boolean {
        Log.d(RepositoryTAG, "connectToPlayBillingService")
        if (!playStoreBillingClient.isReady) {
            playStoreBillingClient.startConnection(this)
            Log.d(RepositoryTAG, "isready3" + playStoreBillingClient.isReady)
            return true
        } else {
            Log.d(RepositoryTAG, "isready2" + playStoreBillingClient.isReady)
            return false
        }
    }

    /**
     * Runs after every successful connection, including reconnects from
     * onBillingServiceDisconnected. So the product query, and the purchase sweep when autoConsume
     * is on, repeat each time.
     */
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                Log.d(RepositoryTAG, "onBillingSetupFinished successfully")
                querySkuDetailsAsync(BillingClient.SkuType.INAPP, listOf(skuIds))
                if (autoConsume) queryPurchasesAsync()
            }
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                Log.d(RepositoryTAG, "onBillingSetupFinished:" + billingResult.debugMessage)
            }
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                //Sometimes the Google Play Store may be unavailable or outdated.
                Log.d(RepositoryTAG, "onBillingSetupFinished:" + billingResult.debugMessage)
                // Of the setup failures, only this one is reported as an event. The others are
                // only logged.
                report("google_pay", "BILLING_UNAVAILABLE")

            }
            else -> {
                Log.d(RepositoryTAG, "onBillingSetupFinished:" + billingResult.debugMessage)
            }
        }
    }

    /**
     * Reconnects at once with no delay. A successful reconnect reruns the queries through
     * onBillingSetupFinished.
     */
    override fun onBillingServiceDisconnected() {
        Log.d(RepositoryTAG, "onBillingServiceDisconnected")
        Log.d(RepositoryTAG, "isready:" + playStoreBillingClient.isReady)
        connectToPlayBillingService()
    }

    /**
     * Queries the owned in-app purchases (and subscriptions, if supported) and processes them.
     * Called by onBillingSetupFinished and when an item is already owned.
     */
    fun queryPurchasesAsync() {
        Log.d(RepositoryTAG, "queryPurchasesAsync called")
        // This is going to be our master list that we add results to
        val allPurchases = HashSet<Purchase>()

        // Check which type of purchases has been requested (could be both) and query the client accordingly
        // Add the returned purchases to the master list
        val result = playStoreBillingClient.queryPurchases(BillingClient.SkuType.INAPP)
        Log.d(RepositoryTAG, "queryPurchasesAsync INAPP results: ${result?.purchasesList?.size}")
        // A null result or list adds nothing. If the set stays empty, processPurchases still runs
        // and reports an empty batch.
        result?.purchasesList?.let { allPurchases.addAll(it) }

        // Owned subscriptions join the same set and go through the same consume path as in-app
        // items.
        if (isSubscriptionSupported()) {
            val result2 = playStoreBillingClient.queryPurchases(BillingClient.SkuType.SUBS)
            result2?.purchasesList?.let { allPurchases.addAll(it) }
            Log.d(RepositoryTAG, "queryPurchasesAsync SUBS results: ${result2?.purchasesList?.size}")
        }

        // Processing continues on a background coroutine, so this returns before anything is
        // consumed.
        processPurchases(allPurchases)
    }

    /**
     * Consumes the purchased products.
     * Purchased items are split by whether they match the current sku, then both groups are consumed.
     */

    private fun processPurchases(purchases: Set<Purchase>) =
        CoroutineScope(Job().plus(Dispatchers.IO)).launch {
            // Each call starts its own IO coroutine that is not tied to any lifecycle, so two
            // batches, such as one from setup and one from onPurchasesUpdated, can run at the same
            // time.
            Log.d(RepositoryTAG, "processPurchases called")
            //A new set holding only the purchased items.
            val purchasesResult = HashSet<Purchase>(purchases.size)
            Log.d(RepositoryTAG, "processPurchases newBatch content $purchases")

            // Only purchases in state 1 that pass the signature check are kept. Pending purchases
            // are logged and skipped, and any other state is dropped without a log.
            for (purchase in purchases) {
                val purchaseState = purchase.purchaseState
                if (purchaseState == 1) {
                    val signatureValid = verifySignature(purchase)
                    Log.d(RepositoryTAG, "isSignatureValid(purchase):$signatureValid")
                    if (signatureValid) {
                        purchasesResult.add(purchase)
                    }
                } else if (purchaseState == Purchase.PurchaseState.PENDING) {
                    Log.d(
                        RepositoryTAG,
                        "Received a pending purchase of SKU: ${purchase.skus}"
                    )
                }
            }

            // Split the purchases by whether they match the current sku.
            val (consumables, nonConsumables) = purchasesResult.partition {
                // Example: with skuIds set to coin_100, a purchase whose skus list contains
                // coin_100 goes to the first group and every other purchase goes to the second.
                // Both groups are consumed the same way.
                it.skus.contains(skuIds)
            }
            Log.d(RepositoryTAG, "processPurchases consumables content $consumables")
            Log.d(RepositoryTAG, "processPurchases non-consumables content $nonConsumables")
            // Each empty group sends its own empty-batch report. An empty batch therefore reports
            // twice, and a batch that fills only one group reports once.
            handleConsumablePurchasesAsync(consumables)
            handleConsumablePurchasesAsync(nonConsumables)
        }

    /**
     * Consumes each purchase by its token. A successful consume leads to server confirmation. A
     * failed one is retried until the shared counter reaches 2, and then the failure is stored
     * locally and reported.
     */
    private fun handleConsumablePurchasesAsync(consumables: List<Purchase>) {
        Log.d(RepositoryTAG, "handleConsumablePurchasesAsync called")
        if(consumables.isEmpty()){report("billing_query_size_empty", "billing_query_size_empty")}
        for (it in consumables) {
            Log.d(RepositoryTAG, "handleConsumablePurchasesAsync foreach it is $it")
            Log.d(RepositoryTAG,"token:" + it.purchaseToken)
            Log.d(RepositoryTAG,"json:" + it.originalJson)
            val consumeParams =
                ConsumeParams
                    .newBuilder()
                    .setPurchaseToken(it.purchaseToken)
                    .build()

            playStoreBillingClient.consumeAsync(consumeParams, object : ConsumeResponseListener {
                override fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String) {
                    if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                        Log.w(RepositoryTAG, billingResult.debugMessage)
                        // Worked count: from 0, the first and second failures call this method
                        // again and raise the counter to 1 and then 2. The third failure finds 2,
                        // resets the counter, saves the purchase, tracks the error and reports it.
                        if (consumeRetryCount >= 2) {//Give up after two retries
                            consumeRetryCount = 0
                            val jsonMsg = JSONObject()
                            jsonMsg.put("responseCode",billingResult.responseCode.toString())
                            jsonMsg.put("debugMsg","msg:" + billingResult.debugMessage)
                            GrowingIO.getInstance().track("consumeErr",jsonMsg)
                            // The purchase is stored under its token with the failure detail, and
                            // retry() later sends it to the server for confirmation.
                            saveFailedPurchase(
                                it.originalJson,
                                it.purchaseToken,
                                "\u786e\u8ba4\u6d88\u8017\u5931\u8d25\uff1astatus:"+ billingResult.responseCode + ",msg: " + billingResult.debugMessage
                            )
                            report("google_consume_fail", billingResult.debugMessage)
                        }else{
                            handleConsumablePurchasesAsync(consumables)
                            consumeRetryCount += 1
                        }
                    } else {
                        // Server confirmation starts only after Play reports the consume as done.
                        disburseConsumableEntitlements(it)
                        Log.d(RepositoryTAG,"token:" + it.purchaseToken)
                    }
                }
            })
        }
    }

    /**
     * Gets onPurchaseConfirmed when the server returns a success result. It gets onPurchaseFailed
     * when the server rejects the purchase or confirmation still fails after its retry. Consume
     * failures never reach it.
     */
    var purchaseListener: PurchaseListener? = null

    /**
     * A false result makes processPurchases drop the purchase without consuming it.
     */
    private fun verifySignature(purchase: Purchase): Boolean =
        Security.SignatureVerifier.verify(
            Security.SignatureVerifier.getPublicKey(),
            purchase.originalJson,
            purchase.signature
        )


    /**
     * Check if subscriptions are supported for the current client.
     * Reconnects when the service is disconnected.
     */
    private fun isSubscriptionSupported(): Boolean {
        val billingResult =
            playStoreBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
        var succeeded = false
        // A disconnected result starts a reconnect and returns false, so subscriptions are left
        // out of that sweep.
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> connectToPlayBillingService()
            BillingClient.BillingResponseCode.OK -> {
                succeeded = true
            }
            else -> {
                Log.w(RepositoryTAG, "isSubscriptionSupported() error: ${billingResult.debugMessage}")
            }
        }
        return succeeded
    }

    /**
     * The result is not returned. It is stored in skuDetails and posted as a google_pay event.
     */
    private fun querySkuDetailsAsync(
        @BillingClient.SkuType skuType: String,
        skuList: List<String>
    ) {
        val params = SkuDetailsParams
            .newBuilder()
            .setSkusList(skuList)
            .setType(skuType)
            .build()

        Log.d(RepositoryTAG, "querySkuDetailsAsync for $skuType")
        playStoreBillingClient.querySkuDetailsAsync(
            params,
            object : SkuDetailsResponseListener {
                override fun onSkuDetailsResponse(
                    billingResult: BillingResult,
                    skuDetailsList: List<SkuDetails>?
                ) {
                    if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                        report("google_pay", "google_query_fail")
                        Log.e(RepositoryTAG, "\u67e5\u8be2\u5546\u54c1\u5931\u8d25\uff1a" +billingResult.debugMessage)
                    } else {
                        // Only the first item is kept, so the list is expected to name one
                        // product. An OK answer with no items leaves skuDetails unchanged and
                        // reports nothing.
                        if (!(skuDetailsList ?: emptyList()).isEmpty()) {
                            val sku = skuDetailsList!![0]
                            skuDetails = sku
                            Log.e(RepositoryTAG, "querySkuDetailsAsync::originalJson:" +sku.originalJson)
                            report("google_pay", "google_query_success")
                        }
                    }
                }
            })
    }

    /**
     * Called by the Billing Library when new purchases are detected.
     */
    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: List<Purchase>?
    ) {
        Log.i(RepositoryTAG, "onPurchasesUpdated:" + billingResult.debugMessage)
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                // An OK result with a null list is ignored. Otherwise the purchases go through the
                // same state and signature checks as the sweep.
                purchases?.let { processPurchases(it.toSet()) }
            }
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                Log.d(RepositoryTAG, "ITEM_ALREADY_OWNED:" + billingResult.debugMessage)
                // The item is still held by an earlier purchase, so the full sweep runs to consume
                // it.
                queryPurchasesAsync()
            }
            else -> {
                // Every other code, including a user cancel, is tracked and reported as a purchase
                // flow failure.
                val jsonMsg = JSONObject()
                jsonMsg.put("responseCode",billingResult.responseCode.toString())
                jsonMsg.put("debugMsg","msg:" + billingResult.debugMessage)
                GrowingIO.getInstance().track("onPurchasesUpdatedErr",jsonMsg)

                report("google_flow_fail", billingResult.debugMessage)
                Log.i(RepositoryTAG, "onPurchasesUpdated err:" + billingResult.debugMessage)
            }
        }
    }

    /**
     * Sends a consumed purchase to the server for confirmation.
     */
    private fun disburseConsumableEntitlements(purchase: Purchase) = CoroutineScope(Job().plus(Dispatchers.IO)).launch {
        // Runs the server confirmation from its own IO coroutine, separate from the consume
        // callback.
        Log.d(
            RepositoryTAG,
            "disburseConsumableEntitlements"
                    + "::sku:" + purchase.skus
                    + ",orderId:" +purchase.orderId
                    + ",json:" + purchase.originalJson
        )
        consumePurchase(purchase.originalJson,purchase.purchaseToken)//Confirm with the server
    }

    /**
     * Launches the Google Play purchase flow for the given product.
     */
    fun launchBillingFlow(activity: Activity, skuDetails: SkuDetails) {
        // The purchase outcome arrives later in onPurchasesUpdated. The result returned by
        // launchBillingFlow is not checked.
        val billingFlowParams = BillingFlowParams
            .newBuilder()
            .setSkuDetails(skuDetails)
            .build()
        playStoreBillingClient.launchBillingFlow(activity, billingFlowParams)
    }

    /**
     * Confirms the purchase with the server; on failure it is retried or saved locally.
     */

    fun consumePurchase(originalJson: String, token: String) {
        // Sends the raw purchase JSON to the server. The token is used only for the local saved
        // row and the listener calls. This can be reached from IO coroutines, so screen updates go
        // through runOnUiThread.
        ApiClient.googlePayRecharge(
            originalJson,
            object :
                ApiCallback<ApiResponse> {
                override fun onStart() {
                    if (activity != null && activity!!.isFinishing) {
                        return
                    }
                    if (activity != null) {
                        activity!!.runOnUiThread(object : Runnable {
                            override fun run() {
                                if (activity != null) {
                                    activity!!.showLoading()
                                }
                            }
                        })
                    }
                }

                override fun onSuccess(
                    code: Int,
                    response: ApiResponse?
                ) {
                    // If the screen is finishing, all handling below is skipped too. That includes
                    // removing the saved row and notifying the listener.
                    if (activity != null && activity!!.isFinishing) {
                        return
                    }
                    if (activity != null) {
                        activity!!.runOnUiThread(object : Runnable {
                            override fun run() {
                                if (activity != null) {
                                    activity!!.dismissLoading()
                                }
                            }
                        })
                    }
                    // A null response is treated like a request error and goes through the single
                    // retry.
                    if (response == null) {
                        retryOrSaveFail(
                            originalJson,
                            token,
                            "value == null"
                        )

                        return
                    }
                    Log.d(RepositoryTAG,"content:" + response.body)
                    // Either result string counts as confirmed. Every saved row with this token is
                    // deleted, and when none exists nothing is removed.
                    if ("recharged" == response.getString(
                            "result"
                        )
                        || "success" == response.getString("result")
                    ) {
                        deleteSavedPurchase(originalJson,token)
                        if (purchaseListener!=null){
                            purchaseListener!!.onPurchaseConfirmed(originalJson)
                        }
                    } else {

                        // Any other server result is saved at once, with no retry.
                        saveFailedPurchase(
                            originalJson,
                            token,
                            response.body
                        )
                        val jsonMsg = JSONObject()
                        jsonMsg.put("responseCode","2")
                        jsonMsg.put("debugMsg","msg:" + response.body)
                        GrowingIO.getInstance().track("onHttpErr",jsonMsg)

                        if (purchaseListener!=null){
                            purchaseListener!!.onPurchaseFailed(originalJson,token)
                        }
                    }
                    // A non-empty server message is shown as a toast whatever the result was.
                    if (!TextUtils.isEmpty(response.getString("msg"))) {
                        if (activity != null) {
                            activity!!.runOnUiThread(object : Runnable {
                                override fun run() {
                                    Log.d(RepositoryTAG,"tips:" + response.getString("msg"))
                                    if (activity != null) {
                                        activity!!.showToast(response.getString("msg"))
                                    }
                                }
                            })
                        }
                    }
                }

                // Hides loading and shows the exception message, then goes through the same single
                // retry as a null response.
                override fun onError(e: ApiException) {
                    if (activity != null && activity!!.isFinishing) {
                        return
                    }
                    if (activity != null) {
                        activity!!.runOnUiThread(object : Runnable {
                            override fun run() {
                                try {
                                    if (activity != null) {
                                        activity!!.dismissLoading()
                                    }
                                    if (activity != null) {
                                        activity!!.showToast(e.message)
                                    }

                                } catch (e: Exception) {

                                }
                            }
                        })
                    }
                    retryOrSaveFail(
                        originalJson,
                        token,
                        if (e.message == null) "exception is null" else e.message!!
                    )
                }
            })
    }

    /**
     * Retries the server confirmation once; after that the purchase is saved locally as failed.
     * Called on an api exception or when the response is null.
     */
    private fun retryOrSaveFail(originalJson: String, token: String, failDetail: String) {
        // Worked count: from 0, the first failure raises the counter to 1 and calls the server
        // again. A second failure finds 1, resets it to 0, saves the purchase, tracks the error
        // and notifies the listener.
        if (saveFailCount >= 1) {
            saveFailCount = 0
            saveFailedPurchase(
                originalJson,token,failDetail
            )
            val jsonMsg = JSONObject()
            jsonMsg.put("responseCode","1")
            jsonMsg.put("debugMsg","msg:" + failDetail)
            GrowingIO.getInstance().track("onHttpErr",jsonMsg)
            if (purchaseListener!=null){
                purchaseListener!!.onPurchaseFailed(originalJson,token)
            }
        } else {
            saveFailCount += 1
            consumePurchase(originalJson, token)
        }
    }

    /**
     * Saves a failed purchase locally, keyed by its token.
     */
    private fun saveFailedPurchase(originalJson: String, token: String, failDetail: String) {
        Log.d(RepositoryTAG,"saveFail called $failDetail")

        val localJsonBean=LocalJsonBean()
        localJsonBean.json=originalJson
        localJsonBean.token=token
        localJsonBean.failDetail=failDetail
        val application = MyApplication.getInstance()
        // The uid of the current user is stored, and retry() uses it to select only that user's
        // rows.
        localJsonBean.uid= application.currentUser.uid.toString() +""//Store the in-app user id
        // Saving with the token condition updates the existing row for that token or inserts a new
        // one. So repeated failures of one purchase overwrite its row instead of adding rows. The
        // outcome is only logged.
        localJsonBean.saveOrUpdateAsync("token = ?", localJsonBean.token).listen(SaveResultCallback)
    }

    private fun deleteSavedPurchase(originalJson: String, token: String) {
        Log.d(RepositoryTAG,"deleteSuccess called")
        val localJsonBean=LocalJsonBean()
        localJsonBean.json=originalJson
        localJsonBean.token=token
        val application = MyApplication.getInstance()
        localJsonBean.uid= application.currentUser.uid.toString()+""//Store the in-app user id
        // Deletes every row with this token. Only the token is used as the condition, and the row
        // count is only logged.
        LitePal.deleteAllAsync(LocalJsonBean::class.java, "token = ?", localJsonBean.token).listen(DeleteResultCallback)
    }

    /** Looks up the product skuIds names, connecting first when the client is not ready; the result comes as a "google_pay" event. */
    fun queryProducts() {
        // When the client is missing or not ready, the query runs from onBillingSetupFinished
        // after connecting, which also sweeps owned purchases if autoConsume is on.
        if (!this::playStoreBillingClient.isInitialized || !playStoreBillingClient.isReady) {
            initBillingClient()
        } else {
            querySkuDetailsAsync(BillingClient.SkuType.INAPP, listOf(skuIds))
        }
    }

    /** Sends the current user's purchases saved as unconfirmed to the server again. */
    fun retry() {
        // A row stays saved until a later confirmation succeeds. A failed resend goes through the
        // normal retry-and-save path and overwrites the row.
        LitePal.where("uid = ?", MyApplication.getInstance().currentUser.uid.toString())
            .findAsync(LocalJsonBean::class.java)
            .listen { list -> list?.forEach { consumePurchase(it.json, it.token) } }
    }

    /** Counts a billing event and tells the open pay screen of it (LiveEventBus, same key). */
    private fun report(event: String, value: String) {
        StatisticsUtils.onEvent(event, value)
        LiveEventBusUtils.postStringEvent(event, value)
    }

    companion object {
        private const val RepositoryTAG = "BillingRepository"

        /**
         * Singleton, so that only one BillingClient instance is created.
         */
        @Volatile private var instance: BillingRepository? = null

        /**
         * Double-checked locking: the volatile field lets later calls skip the lock. Only the
         * first call's application is kept, and later arguments are ignored.
         */
        fun getInstance(application: Application) =
            instance ?: synchronized(this) {
                instance ?: BillingRepository(application).also { instance = it }
            }
    }

    /**
     * Implemented by whoever sets purchaseListener to learn the server's verdict on a purchase.
     */
    interface PurchaseListener{
        fun onPurchaseConfirmed(originalJson: String)
        fun onPurchaseFailed(originalJson: String, token: String)
    }
}
