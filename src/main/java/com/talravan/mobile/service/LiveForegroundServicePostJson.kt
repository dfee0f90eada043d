/*
 * Sends a JSON payload as a POST to the auth server's base URL plus the given path, using the
 * mobile user agent. It blocks on OkHttp's synchronous execute, logs success or failure remotely,
 * and returns the parsed response body. A non-2xx status throws IllegalStateException, and a blank
 * body yields an empty JSONObject.
 */
package com.talravan.mobile.service

import com.talravan.mobile.data.TalraVanServer
import com.talravan.mobile.util.AndroidRemoteLogger
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal suspend fun LiveForegroundService.postJsonToTypecastServer(payload: JSONObject, path: String): JSONObject {
    val body = payload.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
    // The log id is the payload's cid, or loginId when cid is missing (uniqueId if loginId is
    // blank). It is then trimmed and a leading @ is dropped, so " @abc " becomes "abc".
    val id = payload.optString("cid", settings.loginId.ifBlank { settings.uniqueId }).trim().removePrefix("@")
    val request = Request.Builder()
        .url("${TalraVanServer.authUrl}$path")
        .post(body)
        .header("user-agent", mobileUserAgent())
        .build()
    // The body is read before the status check so that both the failure log and the exception
    // include it. The use block closes the response.
    val raw = controlClient.newCall(request).execute().use { response ->
        val responseText = response.body?.string().orEmpty()
        if (!response.isSuccessful) {
            AndroidRemoteLogger.log(
                this,
                "ANDROID_TYPECAST_HTTP_FAIL",
                id,
                "$path HTTP ${response.code}",
                AndroidRemoteLogger.detailOf(
                    "status" to response.code,
                    "path" to path,
                    "responseBody" to AndroidRemoteLogger.safeBodyPreview(responseText),
                    "request" to summarizeTypecastPayload(path, payload)
                )
            )
            throw IllegalStateException("$path HTTP ${response.code}: $responseText")
        }
        AndroidRemoteLogger.log(
            this,
            "ANDROID_TYPECAST_HTTP_OK",
            id,
            "$path HTTP ${response.code}",
            AndroidRemoteLogger.detailOf("status" to response.code, "path" to path)
        )
        responseText
    }
    // A non-JSON body makes the JSONObject constructor throw JSONException.
    return JSONObject(raw.ifBlank { "{}" })
}
