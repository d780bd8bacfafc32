/*
 * Logs how many saved purchase rows a token-based asynchronous delete removed.
 */
package com.evnozo.Interlocution.utils.GooglePay

import android.util.Log
import org.litepal.crud.callback.UpdateOrDeleteCallback

internal object DeleteResultCallback : UpdateOrDeleteCallback {
    override fun onFinish(rowsAffected: Int) {
        Log.d("BillingRepository","delete:$rowsAffected")
    }
}
