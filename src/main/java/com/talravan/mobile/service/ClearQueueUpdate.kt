/*
 * Resets gift totals, the audio and TTS queue counters and the playback flags to an idle state,
 * and reports the reset in lastEvent.
 */
package com.talravan.mobile.service

import com.talravan.mobile.data.RuntimeState

internal object ClearQueueUpdate : (RuntimeState) -> RuntimeState {
    override fun invoke(current: RuntimeState): RuntimeState {
        // Only counters, status and playback fields change; chats, connection and league fields
        // stay as they were.
        return current.copy(
            totalGiftEvents = 0,
            totalGifts = 0,
            totalGiftCoins = 0,
            status = "대기 중",
            currentSoundName = "",
            queueSize = 0,
            audioPlayedCount = 0,
            audioPlaying = false,
            ttsMeta = "",
            ttsQueue = 0,
            ttsPlayedCount = 0,
            ttsPlaying = false,
            lastEvent = "누적 선물/대기열 초기화",
        )
    }
}
