package com.talravan.mobile

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

private class TypecastPreviewDisposer(private val typecastPreviewPlayerState: MutableState<Any?>) : DisposableEffectResult {
    /**
     * Releases whatever player is held, then clears the reference so none is reused.
     */
    override fun dispose() {
        stopAndReleasePlayer(typecastPreviewPlayerState.value)
        typecastPreviewPlayerState.value = null
    }
}
