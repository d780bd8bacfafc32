/*
 * Turns the gift-list JSON body into an ApiResponse2 of GiftItem by reading its "items" array;
 * parse is the ResponseParser entry point and only forwards to parseGiftList.
 */
package com.evnozo.Interlocution.MVP.liveGift.model

import com.evnozo.Interlocution.api.ApiResponse2
import com.evnozo.Interlocution.api.parser.ResponseParser
import org.json.JSONObject

class GiftListParser : ResponseParser() {
    override fun parse(json: String): Any {
        return this.parseGiftList(json)
    }

    fun parseGiftList(json: String): ApiResponse2<GiftItem> {
        val items = ApiResponse2<GiftItem>()
        // Malformed JSON throws JSONException here, while a body with no "items" array yields an
        // empty response.
        val rootObj = JSONObject(json)
        val itemList = rootObj.optJSONArray("items")
        if (itemList != null) {
            val len = itemList.length()
            for (i in 0..<len) {
                // Entries that are not JSON objects are skipped.
                val obj = itemList.optJSONObject(i)
                if (obj != null) {
                    val item = GiftItem()
                    // Missing fields take the opt defaults: 0 for id, NaN for cost and an empty
                    // string for the strings.
                    item.id = obj.optInt("id")
                    item.cost = obj.optDouble("cost")
                    item.imageUrl = obj.optString("img")
                    item.name = obj.optString("name")
                    item.cartoonUrl = obj.optString("cartoon_url")
                    items.add(item)
                }
            }
        }
        return items
    }
}
