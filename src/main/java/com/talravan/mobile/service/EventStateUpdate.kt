/*
 * Reducer that sets lastEvent to a label naming the received event type, leaving other state
 * untouched.
 */
package com.talravan.mobile.service

import com.talravan.mobile.data.RuntimeState

internal class EventStateUpdate(
    private val eventType: String,
) : (RuntimeState) -> RuntimeState {
    override fun invoke(state: RuntimeState): RuntimeState =
        state.copy(lastEvent = "JUSS 이벤트: $eventType")
}
