/*
 * Asks the auth server for a fresh login code for a cid before a Typecast request, and saves it
 * into settings when the reply authorizes it. The GET runs on the IO dispatcher through
 * controlClient. The JSON reply is read under several alternative key names. The remote logger
 * records each outcome: request, HTTP failure, denial, exception and success. Every failure path
 * returns an empty string, so callers must treat a blank result as meaning no code.
 */
package com.talravan.mobile.service

import com.talravan.mobile.data.TalraVanServer
import com.talravan.mobile.util.AndroidRemoteLogger
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONObject

internal suspend fun LiveForegroundService.refreshLoginCodeForTypecast(cid: String): String =
    withContext(Dispatchers.IO) {
        // Surrounding spaces and a leading @ are stripped, so " @abc " becomes "abc". A blank
        // result returns empty without any network call.
        val safeCid = cid.trim().removePrefix("@")
        if (safeCid.isBlank()) return@withContext ""
        val url = "${TalraVanServer.authUrl}/api/android/auth/check?cid=${URLEncoder.encode(safeCid, "UTF-8")}"
        // runCatching turns any network, parsing or logging exception into the ERROR log entry and
        // an empty result.
        runCatching {
            AndroidRemoteLogger.log(
                context = this@refreshLoginCodeForTypecast,
                eventType = "ANDROID_TYPECAST_CODE_REPAIR_REQUEST",
                cid = safeCid,
                message = "Typecast 요청 전 로그인 CODE 재조회"
            )
            val request = Request.Builder()
                .url(url)
                .get()
                .header("user-agent", mobileUserAgent())
                .build()
            controlClient.newCall(request).execute().use { response ->
                val body = response.body?.string().orEmpty()
                if (!response.isSuccessful) {
                    AndroidRemoteLogger.log(
                        context = this@refreshLoginCodeForTypecast,
                        eventType = "ANDROID_TYPECAST_CODE_REPAIR_HTTP_FAIL",
                        cid = safeCid,
                        message = "인증 서버 HTTP ${response.code}",
                        detail = AndroidRemoteLogger.detailOf("body" to AndroidRemoteLogger.safeBodyPreview(body))
                    )
                    return@withContext ""
                }
                // A blank body is parsed as an empty object, so every flag reads false and the
                // code stays blank, which leads to the denied branch.
                val json = JSONObject(body.ifBlank { "{}" })
                // Any one of these four boolean keys being true counts as authorized.
                val authorized = json.optBoolean("ok", false) ||
                    json.optBoolean("success", false) ||
                    json.optBoolean("authorized", false) ||
                    json.optBoolean("valid", false)
                // The code may arrive under any of six key spellings, and all of them are passed
                // to firstNonBlank in this order.
                val code = firstNonBlank(
                    json.optString("code", ""),
                    json.optString("CODE", ""),
                    json.optString("userCode", ""),
                    json.optString("user_code", ""),
                    json.optString("authCode", ""),
                    json.optString("auth_code", "")
                )
                if (authorized && code.isNotBlank()) {
                    // Settings are replaced only on success. Each field missing from the reply
                    // keeps its current value through the defaults, and the credits field also
                    // accepts the capitalised key.
                    settings = settings.copy(
                        loginCode = code,
                        loginEndDate = json.optString("endDate", settings.loginEndDate),
                        aiVideoCredits = json.optDouble("aiVideoCredits", json.optDouble("AIVideoCredits", settings.aiVideoCredits)),
                        creditPerChar = json.optDouble("creditPerChar", settings.creditPerChar),
                        creditAuthority = json.optString("authority", settings.creditAuthority)
                    )
                    // Writes the updated settings to repo as well as to the in-memory field.
                    repo.update(settings)
                    AndroidRemoteLogger.log(
                        context = this@refreshLoginCodeForTypecast,
                        eventType = "ANDROID_TYPECAST_CODE_REPAIR_OK",
                        cid = safeCid,
                        message = "Typecast용 로그인 CODE 복구 완료",
                        detail = AndroidRemoteLogger.detailOf("codePresent" to true)
                    )
                    code
                } else {
                    // The server's message is logged when present, otherwise a fixed text; the
                    // caller still receives only an empty string.
                    val message = json.optString("message", "인증 응답에 CODE가 없습니다.")
                    AndroidRemoteLogger.log(
                        context = this@refreshLoginCodeForTypecast,
                        eventType = "ANDROID_TYPECAST_CODE_REPAIR_DENIED",
                        cid = safeCid,
                        message = message,
                        detail = AndroidRemoteLogger.detailOf(
                            "authorized" to authorized,
                            "codePresent" to code.isNotBlank(),
                            "body" to AndroidRemoteLogger.safeBodyPreview(body)
                        )
                    )
                    ""
                }
            }
        }.getOrElse { error ->
            AndroidRemoteLogger.log(
                context = this@refreshLoginCodeForTypecast,
                eventType = "ANDROID_TYPECAST_CODE_REPAIR_ERROR",
                cid = safeCid,
                message = error.message ?: error.javaClass.simpleName
            )
            ""
        }
    }
