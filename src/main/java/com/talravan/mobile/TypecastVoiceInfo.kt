package com.talravan.mobile

import org.json.JSONObject

/**
 * Sample and preview URLs default to empty.
 */
internal data class TypecastVoiceInfo(
    val voiceId: String,
    val label: String,
    val language: String,
    val gender: String,
    val sampleUrl: String = "",
    val previewUrl: String = "",
)

/** The voices of the server's voice list ({"voices": [...]}). */
internal fun typecastVoicesOf(json: JSONObject): List<TypecastVoiceInfo> {
    val voices = json.optJSONArray("voices") ?: return emptyList()
    return (0 until voices.length()).map { voices.getJSONObject(it) }.map {
        TypecastVoiceInfo(it.optString("voiceId"), it.optString("name"), it.optString("language"), it.optString("gender"), it.optString("sampleUrl"), it.optString("previewUrl"))
    }
}

/** Whether the gender filter ("all" lets any through) and the language filter ("ko" takes "ko-KR") let this voice through. */
internal fun TypecastVoiceInfo.passes(gender: String, language: String): Boolean =
    (gender == "all" || this.gender.equals(gender, ignoreCase = true)) && this.language.startsWith(language, ignoreCase = true)
