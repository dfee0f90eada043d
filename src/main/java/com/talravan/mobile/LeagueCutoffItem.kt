/*
 * Holds one cutoff row: a label, a piece count, and the score as both a number and display text.
 */
package com.talravan.mobile

internal data class LeagueCutoffItem(
    val label: String,
    val pieceCount: Int,
    val cutoffScore: Long,
    val cutoffScoreText: String
)
