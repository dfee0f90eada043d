/*
 * Stores an event-parsing failure as the error text with the throwable's message, and changes
 * nothing else.
 */
package com.talravan.mobile.service

import com.talravan.mobile.data.RuntimeState

internal class MessageParseFailedUpdate(
    private val e: Throwable,
) : (RuntimeState) -> RuntimeState {
    override fun invoke(current: RuntimeState): RuntimeState {
        return current.copy(error = "이벤트 파싱 실패: ${e.message}")
    }
}
