package com.talravan.mobile.util

import android.content.Context
import android.util.Log
import com.talravan.mobile.BuildConfig
import com.talravan.mobile.data.TalraVanServer
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject

/**
 * Remote event log of the app. Each entry carries an event type, the user's cid, a message and an
 * optional detail object. It is posted to the project's server in the background; a failure is
 * dropped, so logging never fails its caller.
 */
object AndroidRemoteLogger {
    private val client by lazy { OkHttpClient.Builder().callTimeout(10, TimeUnit.SECONDS).build() }

    fun log(context: Context, eventType: String, cid: String, message: String, detail: JSONObject? = null) {
        Log.i("TalraVan", "$eventType [$cid] $message ${detail ?: ""}")
        try {
            val entry = JSONObject()
                .put("eventType", eventType)
                .put("cid", cid)
                .put("message", message)
                .put("detail", detail ?: JSONObject())
                .put("appVersion", BuildConfig.VERSION_NAME)
                .put("package", context.packageName)
            val request = Request.Builder()
                .url("${TalraVanServer.authUrl}/api/android/log")
                .post(entry.toString().toRequestBody("application/json; charset=utf-8".toMediaType()))
                .build()
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {}
                override fun onResponse(call: Call, response: Response) = response.close()
            })
        } catch (_: Throwable) {
        }
    }

    fun detailOf(vararg pairs: Pair<String, Any?>): JSONObject = JSONObject().apply {
        pairs.forEach { (key, value) -> put(key, value ?: JSONObject.NULL) }
    }

    /** A body or text on one line, cut short enough to log. */
    fun safeBodyPreview(body: String, max: Int = 300): String {
        val line = body.replace(Regex("\\s+"), " ").trim()
        return if (line.length > max) line.take(max) + "…" else line
    }
}
