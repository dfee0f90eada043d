package com.talravan.mobile.data

/**
 * Every field has a default, so RuntimeState() is the idle state: disconnected, empty queue, no
 * error, zero of three host stars. All fields are vals, so changes need copy(), and equality
 * compares every field, including recentChats contents.
 */
data class RuntimeState(
    val connected: Boolean = false,
    val connecting: Boolean = false,
    val queueSize: Int = 0,
    val remainingQueueCount: Int = 0,
    val totalGifts: Int = 0,
    val currentQueueLabel: String = "대기 중",
    val currentSoundName: String = "", val playbackElapsedSec: Int = 0,
    val playbackDurationSec: Int = 0,
    val playerPaused: Boolean = false,
    val timerLabel: String = "",
    val timerTotalSec: Int = 0,
    val timerRemainingSec: Int = 0,
    val timerPaused: Boolean = false,
    val recentChats: List<ChatLine> = emptyList(),
    val leagueCutoffText: String = "",
    val leagueMarkImageUrl: String = "",
    val leagueLabelText: String = "",
    val leagueStarImageUrl: String = "",
    val leagueFragmentText: String = "",
    val leagueCoinImageUrl: String = "",
    val leagueNeededCoinsText: String = "",
    val leagueRankText: String = "",
    val hostRevenueText: String = "", val hostRevenueDisplayText: String = "",
    val hostRevenueIconUrl: String = "",
    val hostFilledFragmentImageUrl: String = "",
    val hostEmptyFragmentImageUrl: String = "",
    val hostCurrentStarCount: Int = 0,
    val hostTotalStarCount: Int = 3,
    val hostNickname: String = "",
    val hostAvatarUrl: String = "",
    val leagueCutoffUpdatedAt: String = "",
    val lastEvent: String = "대기 중",
    val error: String? = null
)
