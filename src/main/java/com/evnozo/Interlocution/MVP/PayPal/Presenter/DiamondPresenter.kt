/*
 * Fetches the diamond packs through PayPalModel and turns the JSON reply into DiamondProduct
 * objects for the wallet screen. fetchDiamonds shows the view's loading state when the request
 * starts and hides it on success or error. A non-null response goes to parseDiamonds, which hands
 * the finished list to the caller's action. Failures show up only as messages on the view, and the
 * action is not called in those cases.
 */
package com.evnozo.Interlocution.MVP.PayPal.Presenter

import android.app.Activity
import com.evnozo.Interlocution.MVP.BasePresenter
import com.evnozo.Interlocution.MVP.PayPal.Model.DiamondProduct
import com.evnozo.Interlocution.MVP.PayPal.Model.PayPalModel
import com.evnozo.Interlocution.WalletActivity
import com.evnozo.Interlocution.api.ApiCallback
import com.evnozo.Interlocution.api.ApiException
import com.evnozo.Interlocution.api.ApiResponse
import org.json.JSONObject

class DiamondPresenter(palModel: PayPalModel, rootview: WalletActivity) : BasePresenter<PayPalModel, WalletActivity>(palModel, rootview) {

    private var activity: Activity? = null


    fun setActivity(activity: Activity?) {
        this.activity = activity
    }

    fun fetchDiamonds(action: (ArrayList<DiamondProduct>) -> Unit) {
        model?.requestDiamonds(object : ApiCallback<ApiResponse> {
            override fun onStart() {
                view?.showLoading()
            }

            override fun onSuccess(code: Int, resp: ApiResponse?) {
                view?.hideLoading()
                if (resp != null) {
                    parseDiamonds(resp, action)
                } else {
                    view?.showMessage("获取数据为空")
                }
            }

            override fun onError(error: ApiException?) {
                view?.hideLoading()
                view?.showMessage(error?.message ?: "获取数据出错")
            }

        })


    }

    /**
     * Reads data.items. Each element's num becomes quantity, and price and cent are divided by
     * 100, so price 600 and cent 99 give 6.0 and 0.99.
     */
    fun parseDiamonds(baseResp: ApiResponse, action: (ArrayList<DiamondProduct>) -> Unit) {
        val products = ArrayList<DiamondProduct>()
        // Missing or empty data ends here silently: neither the action nor any message runs.
        if (baseResp.data == null || baseResp.data.length() == 0) return
        try {
            val jsonObject = baseResp.data
            val array = jsonObject.optJSONArray("items")
            // A missing items array or a null element throws here or below. The catch turns that
            // into the parse-failure message, and no partial list is delivered.
            for (index in 0 until array.length()) {
                val product = DiamondProduct()
                val json = array.optJSONObject(index)
                product.quantity = json.optInt("num")
                json.optInt("price").let {
                    product.price = it / 100.0
                    product.tips = json.optString("tips")
                    product.imageUrl = json.optString("icon")
                    product.productId = json.optString("product_id")
                    product.dollarPrice = json.optInt("cent") / 100.0
                    products.add(product)
                }
            }

            action.invoke(products)
        } catch (e: Exception) {
            view?.showMessage("解析数据失败")
            return
        }

    }

}
