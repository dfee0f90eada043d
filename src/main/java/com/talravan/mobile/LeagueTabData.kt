/*
 * Groups the ranked entries and cutoff rows for one league code and one date.
 */
package com.talravan.mobile

internal data class LeagueTabData(
    val leagueCode: String,
    val date: String,
    val ranks: List<LeagueRankItem>,
    val cutoffs: List<LeagueCutoffItem>
)
