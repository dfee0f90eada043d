/*
 * Plays one audio URI through a new MediaPlayer and suspends until playback completes or fails,
 * publishing progress to LiveRuntime along the way. The player's listeners set the prepared and
 * started flags and complete a shared CompletableDeferred. A polling loop reads those flags and
 * the player every 250 ms, and it exits once the deferred is completed. Every failure path,
 * whether during setup, start or playback, completes the deferred and writes an error into runtime
 * state. The player is then released and the service's player field is cleared.
 */
package com.talravan.mobile.service

import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import com.talravan.mobile.util.AndroidRemoteLogger
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.delay

internal suspend fun LiveForegroundService.playUriLoop(playableUri: Uri, uriText: String) {
    val completed = CompletableDeferred<Unit>()
    var prepared = false
    var started = false
    var lastDurationSec = 0
    var lastPositionSec = 0
    try {
        // The previous player is released before a new one is stored in the shared player field,
        // which the polling loop reads.
        player?.release()
        MediaPlayer().also { player = it }.apply {
            setAudioAttributes(
                AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .build()
            )
            setDataSource(this@playUriLoop, playableUri)
            setOnPreparedListener { mediaPlayer ->
                prepared = true
                // A failed or negative duration read becomes 0. Integer division below truncates,
                // so 183500 ms gives 183 s.
                val duration = runCatching { mediaPlayer.duration }.getOrDefault(0).coerceAtLeast(0)
                try {
                    lastDurationSec = duration / 1000
                    LiveRuntime.update { it.copy(playbackDurationSec = lastDurationSec) }
                    mediaPlayer.setVolume(settings.mediaVolume, settings.mediaVolume)
                    mediaPlayer.start()
                    started = true
                    remoteLog(
                        "ANDROID_SOUND_PLAY_START",
                        "음원 재생 시작",
                        AndroidRemoteLogger.detailOf(
                            "soundUri" to eventPreview(uriText, 240),
                            "durationSec" to lastDurationSec,
                            "mediaVolume" to settings.mediaVolume
                        )
                    )
                } catch (error: Throwable) {
                    // This completes the deferred so the polling loop exits, because after a
                    // failed start no completion callback will end it.
                    if (!completed.isCompleted) completed.complete(Unit)
                    val message = error.message ?: error.javaClass.simpleName
                    remoteLog(
                        "ANDROID_SOUND_START_ERROR",
                        message,
                        AndroidRemoteLogger.detailOf(
                            "soundUri" to eventPreview(uriText, 240)
                        )
                    )
                    LiveRuntime.update {
                        it.copy(error = "음원 재생 실패: ${error.message}")
                    }
                }
            }
            setOnCompletionListener {
                remoteLog(
                    "ANDROID_SOUND_PLAY_COMPLETE",
                    "음원 재생 완료",
                    AndroidRemoteLogger.detailOf(
                        "durationSec" to lastDurationSec,
                        "lastPositionSec" to lastPositionSec
                    )
                )
                // Each listener checks before completing, so whichever listener fires first ends
                // the loop.
                if (!completed.isCompleted) completed.complete(Unit)
            }
            setOnErrorListener { _, what, extra ->
                if (!completed.isCompleted) completed.complete(Unit)
                // A what code of -38 gets its own fixed message, and every other code reports both
                // what and extra.
                val message = if (what == -38) {
                    "음원 재생 준비 전 상태 오류입니다. 다시 시도하거나 다른 음원을 선택해보세요. (what=-38)"
                } else {
                    "음원 재생 오류: what=$what extra=$extra"
                }
                remoteLog(
                    "ANDROID_SOUND_PLAY_ERROR",
                    message,
                    AndroidRemoteLogger.detailOf(
                        "what" to what,
                        "extra" to extra,
                        "soundUri" to eventPreview(uriText, 240)
                    )
                )
                LiveRuntime.update {
                    it.copy(error = message)
                }
                // Returning true marks the error as handled, so MediaPlayer does not also invoke
                // the completion listener.
                true
            }
            // This call returns immediately, and start happens later in the prepared listener.
            prepareAsync()
        }
    } catch (error: Throwable) {
        LiveRuntime.update {
            it.copy(error = "음원 재생 실패: ${error.message}")
        }
        if (!completed.isCompleted) completed.complete(Unit)
    }
    // Publish playback progress every 250 ms until playback completes or fails.
    while (!completed.isCompleted) {
        val localPlayer = player
        // Until the player is both prepared and started, progress is published as zero.
        if (localPlayer != null && prepared && started) {
            // If a read throws, it falls back to the last known values: with lastPositionSec 12,
            // the position falls back to 12000 ms.
            val actualDurationMs = runCatching { localPlayer.duration }
                .getOrDefault(lastDurationSec * 1000)
                .coerceAtLeast(0)
            val actualPositionMs = runCatching { localPlayer.currentPosition }
                .getOrDefault(lastPositionSec * 1000)
                .coerceAtLeast(0)
            lastDurationSec = actualDurationMs / 1000
            lastPositionSec = actualPositionMs / 1000
            LiveRuntime.update {
                it.copy(
                    playbackElapsedSec = lastPositionSec,
                    playbackDurationSec = lastDurationSec,
                    playerPaused = playbackPaused
                )
            }
        } else {
            LiveRuntime.update {
                it.copy(
                    playbackElapsedSec = 0,
                    playbackDurationSec = 0,
                    playerPaused = playbackPaused
                )
            }
        }
        delay(250)
    }
    // The final publish keeps the last position and duration but always clears the paused flag.
    LiveRuntime.update {
        it.copy(
            playbackElapsedSec = lastPositionSec,
            playbackDurationSec = lastDurationSec,
            playerPaused = false
        )
    }
    // Release is wrapped in runCatching because the player may be in an error state. The field is
    // cleared so later callers see no player.
    runCatching { player?.release() }
    player = null
}
