/*
 * Copies one league cutoff snapshot into the state in a single transform: its text, image URLs,
 * rank, needed coins, host revenue, host identity and host star progress. The star counts are
 * normalized on the way in. The raw updatedAt timestamp becomes display text through the owning
 * service's formatClock, so the service must be passed in alongside the values.
 */
package com.talravan.mobile.service

import com.talravan.mobile.data.RuntimeState

internal class LeagueCutoffUpdate(
    private val display: String,
    private val leagueMarkUrl: String,
    private val leagueLabel: String,
    private val starImageUrl: String,
    private val fragmentText: String,
    private val coinImageUrl: String,
    private val neededText: String,
    private val rankText: String,
    private val hostRevenueText: String,
    private val hostRevenueDisplayText: String,
    private val hostRevenueIconUrl: String,
    private val filledFragmentImageUrl: String,
    private val emptyFragmentImageUrl: String,
    private val currentStarCount: Int,
    private val totalStarCount: Int,
    private val hostNickname: String,
    private val hostAvatarUrl: String,
    private val service: LiveForegroundService,
    private val updatedAt: Long,
) : (RuntimeState) -> RuntimeState {
    override fun invoke(current: RuntimeState): RuntimeState {
        // The total is raised to at least 1 and current is clamped into 0..total. For example,
        // current 5 with total 0 gives total 1 and current 1, while current -2 with total 3 gives
        // 0.
        return current.copy(
            leagueCutoffText = display,
            leagueMarkImageUrl = leagueMarkUrl,
            leagueLabelText = leagueLabel,
            leagueStarImageUrl = starImageUrl,
            leagueFragmentText = fragmentText,
            leagueCoinImageUrl = coinImageUrl,
            leagueNeededCoinsText = neededText,
            leagueRankText = rankText,
            hostRevenueText = hostRevenueText,
            hostRevenueDisplayText = hostRevenueDisplayText,
            hostRevenueIconUrl = hostRevenueIconUrl,
            hostFilledFragmentImageUrl = filledFragmentImageUrl,
            hostEmptyFragmentImageUrl = emptyFragmentImageUrl,
            hostCurrentStarCount = currentStarCount.coerceIn(0, totalStarCount.coerceAtLeast(1)),
            hostTotalStarCount = totalStarCount.coerceAtLeast(1),
            hostNickname = hostNickname,
            hostAvatarUrl = hostAvatarUrl,
            leagueCutoffUpdatedAt = service.formatClock(updatedAt),
        )
    }
}
