/*
 * Plays one speech clip through MediaPlayer and suspends until it finishes, fails or hits the
 * 45-second limit, returning true only on completion. Byte payloads are written to a temp cache
 * file first; otherwise the URL is used directly. Whichever listener or catch block ends playback
 * releases the player and deletes that file.
 */
package com.talravan.mobile.service

import android.media.AudioAttributes
import android.media.MediaPlayer

import java.io.File

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

internal suspend fun LiveForegroundService.playTypecastAudio(audio: LiveForegroundService.TypecastAudioResult): Boolean {
    // With nothing to play, it returns false without touching runtime state.
    if (audio.bytes.isEmpty() && audio.audioUrl.isBlank()) return false
    LiveRuntime.update(TypecastTtsStatusUpdate)
    return withContext(Dispatchers.Main.immediate) {
        // Completed by the completion or error listener; the surrounding coroutine waits on it.
        val done = CompletableDeferred<Boolean>()
        var tempFile: File? = null
        val player = MediaPlayer()
        try {
            player.apply {
                if (audio.bytes.isNotEmpty()) {
                    // A blank format falls back to mp3 for the file extension.
                    val extension = audio.audioFormat.ifBlank { "mp3" }
                    // The timestamp gives each clip its own file name.
                    val file = File(cacheDir, "typecast-chat-${System.currentTimeMillis()}.$extension")
                    tempFile = file
                    file.writeBytes(audio.bytes)
                    setDataSource(file.absolutePath)
                } else {
                    setDataSource(audio.audioUrl)
                }
                setAudioAttributes(
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build(),
                )
                setVolume(settings.ttsVolume, settings.ttsVolume)
                setOnPreparedListener { it.start() }
                setOnCompletionListener { current ->
                    current.release()
                    tempFile?.delete()
                    done.complete(true)
                }
                setOnErrorListener { current, _, _ ->
                    current.release()
                    tempFile?.delete()
                    done.complete(false)
                    // Returning true marks the error as handled, so the completion listener is not
                    // also invoked.
                    true
                }
                prepareAsync()
            }
            // A timeout counts as unsuccessful playback: it throws into the catch below, which frees the player.
            withTimeout(45_000L) { done.await() }
        } catch (_: Throwable) {
            runCatching { player.release() }
            tempFile?.delete()
            false
        }
    }
}
