/*
 * Completion callback that StartTypecastPreview gives to playTypecastPreviewUrl. It clears the
 * playing flag and the stored player reference, then shows the completion message.
 */
package com.talravan.mobile

import android.media.MediaPlayer
import androidx.compose.runtime.MutableState

internal class TypecastPreviewEnded(
    private val typecastPreviewPlaying: MutableState<Boolean>,
    private val typecastPreviewPlayer: MutableState<MediaPlayer?>,
    private val typecastTestMessage: MutableState<String>,
) : Function0<Unit> {
    override fun invoke() {
        typecastPreviewPlaying.value = false
        typecastPreviewPlayer.value = null
        typecastTestMessage.value = "Typecast 미리듣기 완료"
    }
}
