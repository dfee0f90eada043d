/*
 * Stops the Typecast preview by handing the current player to stopAndReleasePlayer, then clearing
 * the shared player and playing states and setting a status message.
 */
package com.talravan.mobile

import android.media.MediaPlayer

import androidx.compose.runtime.MutableState

internal class StopTypecastPreview(
    private val typecastPreviewPlayerState: MutableState<MediaPlayer?>,
    private val typecastPreviewPlayingState: MutableState<Boolean>,
    private val typecastTestMessageState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        stopAndReleasePlayer(typecastPreviewPlayerState.value)
        // Clearing the player here means a later call passes null rather than the same player
        // again.
        typecastPreviewPlayerState.value = null
        typecastPreviewPlayingState.value = false
        typecastTestMessageState.value = "Typecast 미리듣기 정지"
    }
}
