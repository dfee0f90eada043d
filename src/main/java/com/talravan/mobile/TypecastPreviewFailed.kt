/*
 * Failure callback that StartTypecastPreview gives to playTypecastPreviewUrl. It resets the same
 * states as TypecastPreviewEnded but shows the playback-failure message.
 */
package com.talravan.mobile

import android.media.MediaPlayer
import androidx.compose.runtime.MutableState

internal class TypecastPreviewFailed(
    private val typecastPreviewPlaying: MutableState<Boolean>,
    private val typecastPreviewPlayer: MutableState<MediaPlayer?>,
    private val typecastTestMessage: MutableState<String>,
) : Function0<Unit> {
    override fun invoke() {
        typecastPreviewPlaying.value = false
        typecastPreviewPlayer.value = null
        typecastTestMessage.value = "Typecast 미리듣기 재생 실패"
    }
}
