/*
 * Reducer that records an SSE payload parsing failure with the throwable's message; a null message
 * appears as "null".
 */
package com.talravan.mobile.service

import com.talravan.mobile.data.RuntimeState

internal class SsePayloadErrorStateUpdate(
    private val error: Throwable,
) : (RuntimeState) -> RuntimeState {
    override fun invoke(state: RuntimeState): RuntimeState =
        state.copy(error = "SSE 이벤트 파싱 실패: ${error.message}")
}
