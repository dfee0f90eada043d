/*
 * Reducer that starts a fresh, unpaused timer whose total is read from the shared duration holder
 * when the reducer runs, not when it is constructed.
 */
package com.talravan.mobile.service

import com.talravan.mobile.data.RuntimeState

import kotlin.jvm.internal.Ref

private class PlaybackDurationStateUpdate(
    private val lastDurationSec: Ref.IntRef,
) : (RuntimeState) -> RuntimeState {
    override fun invoke(state: RuntimeState): RuntimeState =
        state.copy(timerElapsedSec = 0, timerTotalSec = lastDurationSec.element, timerPaused = false)
}
