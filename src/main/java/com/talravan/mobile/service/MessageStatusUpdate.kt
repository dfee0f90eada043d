/*
 * Puts a status message into lastEvent, or a generic status label when the message is blank or
 * only whitespace.
 */
package com.talravan.mobile.service

import com.talravan.mobile.data.RuntimeState

internal class MessageStatusUpdate(
    private val message: String,
) : (RuntimeState) -> RuntimeState {
    override fun invoke(current: RuntimeState): RuntimeState {
        return current.copy(
            lastEvent = message.ifBlank { "JUSS 상태 이벤트" },
        )
    }
}
