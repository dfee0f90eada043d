/*
 * Marks the connection as down and builds the last event from the reason and the service's
 * reconnect attempt count and limit, read at invocation time, for example "reason - 2/3…".
 */
package com.talravan.mobile.service

import com.talravan.mobile.data.RuntimeState

internal class ReconnectWaitState(
    private val reason: String,
    private val service: LiveForegroundService
) : (RuntimeState) -> RuntimeState {
    override fun invoke(it: RuntimeState): RuntimeState = it.copy(
        connected = false,
        running = false,
        lastEvent = "$reason - ${service.reconnectAttemptCount}/${service.maxReconnectAttempts}회 재연결 대기"
    )
}
