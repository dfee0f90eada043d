/*
 * Clears the gift timer in runtime state: the remaining seconds go to zero and the timer is
 * unpaused.
 */
package com.talravan.mobile.service

import com.talravan.mobile.data.RuntimeState

object GiftTimerResetState : (RuntimeState) -> RuntimeState {

    override fun invoke(state: RuntimeState): RuntimeState {
        return state.copy(
            timerRemainingSec = 0,
            timerPaused = false
        )
    }
}
