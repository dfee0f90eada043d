package com.talravan.mobile.util

import android.content.Context
import android.util.Log
import org.json.JSONObject

/**
 * Remote event log of the app. Each entry carries an event type, the user's cid, a message and an
 * optional detail object.
 */
object AndroidRemoteLogger {
    fun log(context: Context, eventType: String, cid: String, message: String, detail: JSONObject? = null) {
        Log.i("TalraVan", "$eventType [$cid] $message ${detail ?: ""}")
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
