/*
 * Appends one chat line to the state and also shows it as lastEvent, as a reusable state
 * transform.
 */
package com.talravan.mobile.service

import com.talravan.mobile.data.ChatLine
import com.talravan.mobile.data.RuntimeState

internal class AppendChatUpdate(
    private val nickname: String,
    private val comment: String,
    private val time: String,
) : (RuntimeState) -> RuntimeState {
    override fun invoke(current: RuntimeState): RuntimeState {
        // takeLast(40) caps the history, so with 40 lines stored, adding one drops the oldest.
        return current.copy(
            recentChats = (current.recentChats + ChatLine(nickname, comment, time)).takeLast(40),
            lastEvent = "$nickname: $comment",
        )
    }
}
