package com.talravan.mobile

import com.talravan.mobile.data.AppSettings
import com.talravan.mobile.data.TalraVanServer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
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

/** The server's voice list for the logged-in ID and its code. */
internal suspend fun loadTypecastVoices(settings: AppSettings): List<TypecastVoiceInfo> = withContext(Dispatchers.IO) {
    val payload = JSONObject().put("cid", settings.loginId.ifBlank { settings.uniqueId }.trim().removePrefix("@")).put("code", settings.loginCode)
    val request = Request.Builder()
        .url("${TalraVanServer.authUrl}/api/android/typecast/voices")
        .post(payload.toString().toRequestBody("application/json; charset=utf-8".toMediaType()))
        .build()
    typecastVoicesOf(fetchServerJson(request))
}
