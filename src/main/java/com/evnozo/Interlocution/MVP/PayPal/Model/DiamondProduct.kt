/*
 * Serializable holder for one diamond pack, with count, prices, icon and tips defaulting to empty
 * strings and zeros.
 */
package com.evnozo.Interlocution.MVP.PayPal.Model

import java.io.Serializable

class DiamondProduct : Serializable {
    var productId: String = ""
    var quantity: Int = 0 // 数量
    var price: Double = 0.0 // 金额
    var dollarPrice: Double = 0.0 // 美元金额
    var imageUrl: String = ""
    var tips: String = ""

    override fun toString(): String {
        return "product_id:"+productId
    }
}
