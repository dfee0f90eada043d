/*
 * State transform for shutdown. It zeroes counters, timers and queue figures, blanks room, current
 * user, gift, sound, roulette and host details, and sets the ended status.
 */
package com.talravan.mobile.service

import com.talravan.mobile.data.RuntimeState

/**
 * The reason survives only as lastEvent, and the reconnect limit is set back to 3 rather than
 * cleared, so counting restarts at 0 of 3.
 */
internal class ShutdownStateReset(
    private val reason: String
) : (RuntimeState) -> RuntimeState {
    // Clears nearly all live state; a few fields keep their previous values.
    override fun invoke(it: RuntimeState): RuntimeState = it.copy(
        connected = false,
        running = false,
        viewerCount = 0,
        likeCount = 0,
        status = "종료됨",
        roomId = "",
        timerRemainingSec = 0,
        timerTotalSec = 0,
        currentPlaying = false,
        currentTitle = "",
        queueSize = 0,
        completedCount = 0,
        playerPaused = false,
        currentUserName = "",
        currentUserNick = "",
        currentUserComment = "",
        currentUserPhotoUrl = "",
        currentUserTts = "",
        currentGiftName = "",
        currentGiftImageUrl = "",
        currentSoundName = "",
        rouletteResult = "",
        hostNickname = "",
        reconnectAttempt = 0,
        reconnectLimit = 3,
        hostUniqueId = "",
        hostAvatarUrl = "",
        hostBio = "",
        lastEvent = reason
    )
}
