/*
 * Turns a stored sound string into a playable Uri on the IO dispatcher, returning null for blank
 * input.
 */
package com.talravan.mobile.service

import android.content.ContentResolver
import android.net.Uri
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun LiveForegroundService.resolvePlayableSoundUri(uriText: String): Uri? =
    withContext(Dispatchers.IO) {
        val raw = uriText.trim()
        if (raw.isBlank()) return@withContext null
        val parsed = Uri.parse(raw)
        // The scheme is matched lowercased. File and content URIs pass through as parsed. http and
        // https URLs are downloaded to cache, and a null download gives null.
        when (parsed.scheme?.lowercase() ?: "") {
            ContentResolver.SCHEME_FILE -> parsed
            ContentResolver.SCHEME_CONTENT -> parsed
            "http", "https" -> {
                val file = downloadRemoteSoundToCache(raw)
                file?.let(Uri::fromFile)
            }
            else -> {
                val file = File(raw)
                // Schemeless text is treated as a path, so an existing "/sdcard/a.mp3" becomes a
                // file URI. Otherwise the parsed Uri is returned unchanged.
                if (file.exists()) Uri.fromFile(file) else parsed
            }
        }
    }
