/*
 * Disposal result for a preview player effect: on dispose, it stops and releases the MediaPlayer
 * held in the state, then clears that state.
 */
package com.talravan.mobile

import android.media.MediaPlayer
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

internal class TypecastPreviewDisposer(private val typecastPreviewPlayerState: MutableState<MediaPlayer?>) : DisposableEffectResult {
    override fun dispose() {
        stopAndReleasePlayer(typecastPreviewPlayerState.value)
        // Clearing the state after release ensures that nothing can reach the released player
        // through the state.
        typecastPreviewPlayerState.value = null
    }
}
