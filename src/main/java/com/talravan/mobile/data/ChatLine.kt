/*
 * Holds one chat message: sender nickname, text and time label.
 */
package com.talravan.mobile.data

data class ChatLine(
    val nickname: String,
    val comment: String,
    val timeLabel: String,
)
