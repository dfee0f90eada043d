/*
 * Reducer that resyncs both queue counts from the service's giftQueue and resets sound, timer and
 * TTS playback fields to idle.
 */
package com.talravan.mobile.service

import com.talravan.mobile.data.RuntimeState

internal class GiftQueueStateUpdate(
    private val service: LiveForegroundService,
) : (RuntimeState) -> RuntimeState {
    /**
     * giftQueue is read when the reducer runs. If it is empty, the queue label goes idle, the
     * timer label is cleared and lastEvent takes the empty-queue text; otherwise the existing
     * labels stay.
     */
    override fun invoke(state: RuntimeState): RuntimeState =
        state.copy(
            queueSize = service.giftQueue.size,
            remainingQueueCount = service.giftQueue.size,
            currentQueueLabel = if (service.giftQueue.isEmpty()) "대기 중" else state.currentQueueLabel,
            currentSoundName = "",
            timerElapsedSec = 0,
            timerTotalSec = 0,
            timerPaused = false,
            timerLabel = if (service.giftQueue.isEmpty()) "" else state.timerLabel,
            ttsElapsedSec = 0,
            ttsTotalSec = 0,
            ttsPlaying = false,
            lastEvent = if (service.giftQueue.isEmpty()) {
                "재생 완료"
            } else {
                "다음 선물 대기 중"
            },
        )
}
