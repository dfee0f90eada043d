/*
 * State transform that marks a failed JUSS SSE connection as disconnected and not running.
 */
package com.talravan.mobile.service

import com.talravan.mobile.data.RuntimeState

internal class JussSseFailureState(
    private val errors: List<String>
) : (RuntimeState) -> RuntimeState {
    override fun invoke(it: RuntimeState): RuntimeState {
        // Errors are joined one per line and capped at 700 characters; blank text, such as from an
        // empty list, falls back to the failure message.
        val errorText = errors.joinToString("\n").take(700)
        return it.copy(
            connected = false,
            running = false,
            lastEvent = "JUSS/SSE 서버 연결 실패",
            error = errorText.ifBlank { "JUSS/SSE 서버 연결 실패" }
        )
    }
}
