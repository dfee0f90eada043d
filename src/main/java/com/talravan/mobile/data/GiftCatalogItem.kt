/*
 * Describes one gift by name, id, diamond count and image URL, and converts it to and from JSON
 * using the same four keys.
 */
package com.talravan.mobile.data

import org.json.JSONObject

data class GiftCatalogItem(
    val giftName: String,
    val giftId: String = "",
    val diamond: Int = 0,
    val imageUrl: String = ""
) {
    fun toJson() = JSONObject().apply {
        put("giftName", giftName)
        put("giftId", giftId)
        put("diamond", diamond)
        put("imageUrl", imageUrl)
    }

    companion object {
        /**
         * Any missing key becomes an empty string, or zero diamonds.
         */
        fun fromJson(obj: JSONObject) = GiftCatalogItem(
            giftName = obj.optString("giftName"),
            giftId = obj.optString("giftId", ""),
            diamond = obj.optInt("diamond", 0),
            imageUrl = obj.optString("imageUrl", "")
        )
    }
}
