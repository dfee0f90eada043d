/*
 * Carries a login outcome, and every field except ok has a default, so a result can be built from
 * ok alone.
 */
package com.talravan.mobile

internal data class LoginResult(
    val ok: Boolean,
    val message: String = "",
    val endDate: String = "",
    val remainingText: String = "",
    val aiVideoCredits: Double = 0.0,
    val creditPerChar: Double = 0.04,
    val authority: String = "",
    val code: String = ""
)
