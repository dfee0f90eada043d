/*
 * Drops both connection flags and wipes every league and host field back to empty. It then writes
 * the given type, prefixed with JUSS, into lastEvent, while chats, gifts and queues are kept.
 */
package com.talravan.mobile.service

import com.talravan.mobile.data.RuntimeState

internal class MessageTypeStatusUpdate(
    private val type: String,
) : (RuntimeState) -> RuntimeState {
    override fun invoke(current: RuntimeState): RuntimeState {
        // The star total resets to 3, not 0, so it stays at least 1, like the value
        // LeagueCutoffUpdate stores.
        return current.copy(
            connected = false,
            connecting = false,
            leagueCutoffText = "",
            leagueMarkImageUrl = "",
            leagueLabelText = "",
            leagueStarImageUrl = "",
            leagueFragmentText = "",
            leagueCoinImageUrl = "",
            leagueNeededCoinsText = "",
            leagueRankText = "",
            hostRevenueText = "",
            hostRevenueDisplayText = "",
            hostRevenueIconUrl = "",
            hostFilledFragmentImageUrl = "",
            hostEmptyFragmentImageUrl = "",
            hostCurrentStarCount = 0,
            hostTotalStarCount = 3,
            hostNickname = "",
            hostAvatarUrl = "",
            leagueCutoffUpdatedAt = "",
            lastEvent = "JUSS $type",
        )
    }
}
