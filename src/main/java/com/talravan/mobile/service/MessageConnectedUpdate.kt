/*
 * Marks the session as connected, ends the connecting phase, clears any earlier error and
 * announces the connection in lastEvent.
 */
package com.talravan.mobile.service

import com.talravan.mobile.data.RuntimeState

internal object MessageConnectedUpdate : (RuntimeState) -> RuntimeState {
    override fun invoke(current: RuntimeState): RuntimeState {
        return current.copy(
            connected = true,
            connecting = false,
            lastEvent = "JUSS TikTok 연결됨",
            error = null,
        )
    }
}
