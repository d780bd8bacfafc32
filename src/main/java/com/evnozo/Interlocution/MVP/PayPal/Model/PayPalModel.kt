/*
 * Asks the backend for the diamond list with a POST that passes null as its parameters, parsing
 * the reply with DiamondListParser before it reaches the caller's callback.
 */
package com.evnozo.Interlocution.MVP.PayPal.Model

import com.evnozo.Interlocution.MVP.BaseModel
import com.evnozo.Interlocution.api.ApiCallback
import com.evnozo.Interlocution.api.ApiResponse
import com.evnozo.Interlocution.api.parser.DiamondListParser
import com.evnozo.Interlocution.network.NetworkManager

class PayPalModel : BaseModel() {

    fun requestDiamonds(listener: ApiCallback<ApiResponse>) {
        NetworkManager.getInstance().post("https://api.service.example/payment/diamonds", null, DiamondListParser(), listener)
    }

}
