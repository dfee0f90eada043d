/*
 * Requests speech for a text from the Typecast text-to-speech API and returns the audio as bytes,
 * a URL and a format. The suspend function runs the blocking OkHttp call on Dispatchers.IO and
 * throws on a non-success status. A JSON reply goes to typecastAudioOf, which accepts several key
 * spellings, and any other body is treated as raw audio.
 */
package com.talravan.mobile.service

import android.util.Base64
import com.talravan.mobile.data.TalraVanServer

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.Request
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

internal suspend fun LiveForegroundService.generateDirectTypecastAudio(
    apiBaseUrl: String,
    text: String,
    voiceId: String,
    apiKey: String,
): LiveForegroundService.TypecastAudioResult = withContext(Dispatchers.IO) {
    // A blank base URL falls back to TalraVanServer.typecastApiUrl, and trailing slashes are cut
    // so a base ending in a slash still joins the path with a single slash.
    val baseUrl = apiBaseUrl.trim().trimEnd('/').ifBlank { TalraVanServer.typecastApiUrl }
    val payload = buildOfficialTypecastPayload(text, voiceId)
    val request = Request.Builder()
        .url("$baseUrl/v1/text-to-speech")
        .post(payload.toString().toRequestBody("application/json; charset=utf-8".toMediaType()))
        .header("X-API-KEY", apiKey)
        .header("Accept", "*/*")
        .header("user-agent", mobileUserAgent())
        .build()

    controlClient.newCall(request).execute().use { response ->
        val contentType = response.header("content-type").orEmpty()
        if (!response.isSuccessful) {
            // error() throws IllegalStateException, so the caller gets the status code and body
            // text in its message.
            error("Typecast direct HTTP ${response.code}: ${response.body?.string().orEmpty()}")
        }
        // A JSON answer carries the audio as base64 and/or a URL; otherwise the body is the raw audio.
        if (contentType.contains("json", ignoreCase = true)) {
            // An empty body becomes an empty JSON object, so parsing succeeds and yields empty
            // bytes, no URL and format mp3.
            val raw = response.body?.string().orEmpty().ifBlank { "{}" }
            return@withContext typecastAudioOf(JSONObject(raw))
        }
        return@withContext LiveForegroundService.TypecastAudioResult(
            response.body?.bytes() ?: ByteArray(0),
            "",
            when {
                contentType.contains("wav", ignoreCase = true) -> "wav"
                // Only wav is told apart; mpeg, mp3 and any unknown content type all become mp3.
                contentType.contains("mpeg", ignoreCase = true) || contentType.contains("mp3", ignoreCase = true) -> "mp3"
                else -> "mp3"
            },
        )
    }
}

/** The audio a JSON answer carries as base64 and/or a URL. */
internal fun typecastAudioOf(json: JSONObject): LiveForegroundService.TypecastAudioResult {
    val base64 = readJsonString(
        json,
        "audioBase64",
        "audio_base64",
        "data.audioBase64",
        "data.audio_base64",
        "result.audioBase64",
        "result.audio_base64",
    )
    val bytes = if (base64.isBlank()) {
        ByteArray(0)
    } else {
        // Malformed base64 yields empty bytes instead of an exception, which leaves audioUrl as
        // the only source of audio.
        runCatching { Base64.decode(base64, Base64.DEFAULT) }.getOrDefault(ByteArray(0))
    }
    val audioUrl = readJsonString(
        json,
        "audioUrl",
        "audio_url",
        "data.audioUrl",
        "data.audio_url",
        "result.audioUrl",
        "result.audio_url",
    )
    val audioFormat = readJsonString(json, "audioFormat", "audio_format", "data.audioFormat", "data.audio_format").ifBlank { "mp3" }
    return LiveForegroundService.TypecastAudioResult(bytes, audioUrl, audioFormat)
}
