/*
 * Logs whether the asynchronous save or update of a failed purchase row succeeded.
 */
package com.evnozo.Interlocution.utils.GooglePay

import android.util.Log
import org.litepal.crud.callback.SaveCallback

internal object SaveResultCallback : SaveCallback {

    override fun onFinish(success: Boolean) {
        Log.d("BillingRepository","\u5b58\u50a8\uff1a$success")
    }
}
