/*
 * Marks the SSE connection as established, clears the connecting flag and any earlier error, and
 * shows the uniqueId and base URL in the status.
 */
package com.talravan.mobile.service

import com.talravan.mobile.data.RuntimeState

class JussSseConnectedState(
    private val uniqueId: String,
    private val baseUrl: String
) : (RuntimeState) -> RuntimeState {

    override fun invoke(state: RuntimeState): RuntimeState {
        return state.copy(
            connected = true,
            connecting = false,
            status = "JUSS/SSE 연결됨: @${uniqueId} · $baseUrl",
            error = null
        )
    }
}
