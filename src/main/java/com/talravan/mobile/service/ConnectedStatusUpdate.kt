/*
 * Transform for LiveRuntime.update: marks the state connected and not connecting, clears error,
 * and stores message as lastEvent.
 */
package com.talravan.mobile.service

import com.talravan.mobile.data.RuntimeState

internal class ConnectedStatusUpdate(
    private val message: String
) : (RuntimeState) -> RuntimeState {
    override fun invoke(state: RuntimeState): RuntimeState = state.copy(
        connected = true,
        connecting = false,
        lastEvent = message,
        error = null
    )
}
