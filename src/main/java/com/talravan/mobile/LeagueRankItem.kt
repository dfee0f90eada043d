/*
 * Holds one ranked entry, with the score kept both as a number and as ready-made display text.
 */
package com.talravan.mobile

internal data class LeagueRankItem(
    val rankNo: Int,
    val nickname: String,
    val uniqueId: String,
    val scoreText: String,
    val score: Long,
    val imageUrl: String,
    val isLive: Boolean
)
