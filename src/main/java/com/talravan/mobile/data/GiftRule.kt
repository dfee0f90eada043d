/*
 * Maps one named gift to a sound, display labels, a timer and roulette flags, and converts it to
 * and from an org.json JSONObject. toJson writes values under keys named after the properties.
 * fromJson reads those same keys back and falls back to defaults for any key that is absent, so
 * partial objects still parse.
 */
package com.talravan.mobile.data

import org.json.JSONObject

data class GiftRule(
    val giftName: String,
    val soundUri: String,
    val soundTitle: String = "",
    val displayName: String = "",
    val enabled: Boolean = true,
    val giftId: String = "",
    val diamond: Int = 0,
    val imageUrl: String = "",
    val timerSeconds: Int = 0,
    val rouletteItem: Boolean = false,
    val rouletteTrigger: Boolean = false,
    val rouletteShowOverlay: Boolean = true,
    val priority: Int = 0
) {
    /**
     * Keys here must match the ones fromJson reads, or the saved values come back as defaults.
     */
    fun toJson(): JSONObject = JSONObject().apply {
        put("giftName", giftName)
        put("soundUri", soundUri)
        put("soundTitle", soundTitle)
        put("displayName", displayName)
        put("enabled", enabled)
        put("giftId", giftId)
        put("diamond", diamond)
        put("imageUrl", imageUrl)
        put("timerSeconds", timerSeconds)
        put("rouletteItem", rouletteItem)
        put("rouletteTrigger", rouletteTrigger)
        put("rouletteShowOverlay", rouletteShowOverlay)
    }

    companion object {
        /**
         * Missing keys become the constructor defaults, and giftName and soundUri become empty
         * strings. soundTitle comes from the soundTitle key, else from a soundName key, else
         * empty.
         */
        fun fromJson(obj: JSONObject): GiftRule = GiftRule(
            giftName = obj.optString("giftName"),
            soundUri = obj.optString("soundUri"),
            soundTitle = obj.optString("soundTitle", obj.optString("soundName", "")),
            displayName = obj.optString("displayName", ""),
            enabled = obj.optBoolean("enabled", true),
            giftId = obj.optString("giftId", ""),
            diamond = obj.optInt("diamond", 0),
            imageUrl = obj.optString("imageUrl", ""),
            timerSeconds = obj.optInt("timerSeconds", 0),
            rouletteItem = obj.optBoolean("rouletteItem", false),
            rouletteTrigger = obj.optBoolean("rouletteTrigger", false),
            rouletteShowOverlay = obj.optBoolean("rouletteShowOverlay", true)
        )
    }
}
