/*
 * Turns raw text into a JSONArray, either directly from a bare array or by pulling one out of a
 * wrapping object.
 */
package com.talravan.mobile

import org.json.JSONArray
import org.json.JSONObject

internal object JsonArrayParser {
    fun parse(raw: String): JSONArray {
        val trimmed = raw.trim()
        if (trimmed.startsWith("[")) return JSONArray(trimmed)
        val obj = JSONObject(trimmed)
        // The first of these keys that holds an array wins, and if none does, the result is an
        // empty array instead of an error.
        return obj.optJSONArray("data") ?: obj.optJSONArray("gifts") ?: obj.optJSONArray("list") ?: JSONArray()
    }
}
