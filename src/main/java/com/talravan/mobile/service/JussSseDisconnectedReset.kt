/*
 * State transform that marks the JUSS stream as disconnected and not running, and sets the last
 * event; other fields are kept.
 */
package com.talravan.mobile.service

import com.talravan.mobile.data.RuntimeState

internal object JussSseDisconnectedReset : (RuntimeState) -> RuntimeState {
    override fun invoke(it: RuntimeState): RuntimeState = it.copy(connected = false, running = false, lastEvent = "JUSS SSE 연결 끊김")
}
