/*
 * Copies the live countdown value and the service's pause flag into runtime state on each call.
 */
package com.talravan.mobile.service

import com.talravan.mobile.data.RuntimeState
import kotlin.jvm.internal.Ref

class GiftTimerTickState(
    private val remain: Ref.IntRef,
    private val service: LiveForegroundService
) : (RuntimeState) -> RuntimeState {

    override fun invoke(state: RuntimeState): RuntimeState {
        // Both values are read at invoke time, so whatever the IntRef holder last wrote is what
        // gets applied.
        return state.copy(
            timerRemainingSec = remain.element,
            timerPaused = service.timerPaused
        )
    }
}
