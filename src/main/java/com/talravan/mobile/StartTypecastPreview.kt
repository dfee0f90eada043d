/*
 * Starts playback of the selected Typecast voice's preview, or explains in typecastTestMessage why
 * it cannot. It finds the voice by settings.typecastVoiceId in the loaded list and picks a URL. On
 * success it stores the new MediaPlayer in shared state, which TypecastPreviewEnded and
 * TypecastPreviewFailed later clear.
 */
package com.talravan.mobile

import android.media.MediaPlayer
import androidx.compose.runtime.MutableState
import com.talravan.mobile.data.AppSettings

internal class StartTypecastPreview(
    private val settings: AppSettings,
    private val typecastVoices: MutableState<List<TypecastVoiceInfo>>,
    private val typecastTestMessage: MutableState<String>,
    private val typecastPreviewPlayer: MutableState<MediaPlayer?>,
    private val typecastPreviewPlaying: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        // firstOrNull gives null when the list is empty or no id matches.
        val voice = typecastVoices.value
            .firstOrNull { it.voiceId == settings.typecastVoiceId }
        // A blank preview URL falls back to the sample URL
        val previewUrl = voice
            ?.let { info -> info.previewUrl.ifBlank { info.sampleUrl } }
            .orEmpty()

        // Branch order matters: random mode is reported even when a voice id matches, and a
        // missing voice is reported before a missing URL.
        when {
            settings.typecastRandomVoice -> {
                typecastTestMessage.value =
                    "랜덤 목소리는 미리듣기 음원을 특정할 수 없습니다. 목소리를 선택한 뒤 테스트하세요."
            }
            voice == null -> {
                typecastTestMessage.value =
                    "먼저 Typecast 목소리를 선택하세요."
            }
            previewUrl.isBlank() -> typecastTestMessage.value =
                "이 목소리는 Typecast 미리듣기 음원이 없습니다."
            else -> {
                // The player already held is passed to stopAndReleasePlayer before the state slot
                // is overwritten, so its reference is not lost.
                stopAndReleasePlayer(typecastPreviewPlayer.value)
                typecastPreviewPlaying.value = true
                typecastTestMessage.value = "Typecast 미리듣기 재생 중"
                typecastPreviewPlayer.value = playTypecastPreviewUrl(
                    previewUrl,
                    settings.ttsVolume,
                    TypecastPreviewEnded(typecastPreviewPlaying, typecastPreviewPlayer, typecastTestMessage),
                    TypecastPreviewFailed(typecastPreviewPlaying, typecastPreviewPlayer, typecastTestMessage),
                )
                // A null player counts as an immediate failure, undoing the playing flag set above
                // and showing the failure message.
                if (typecastPreviewPlayer.value == null) {
                    typecastPreviewPlaying.value = false
                    typecastTestMessage.value = "Typecast 미리듣기 재생 실패"
                }
            }
        }
    }
}
