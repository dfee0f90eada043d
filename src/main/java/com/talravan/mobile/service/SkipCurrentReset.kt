/*
 * State transform that zeroes both timer fields and clears the playing flag, leaving the queue and
 * all other fields unchanged.
 */
package com.talravan.mobile.service

import com.talravan.mobile.data.RuntimeState

internal object SkipCurrentReset : (RuntimeState) -> RuntimeState {
    override fun invoke(it: RuntimeState): RuntimeState = it.copy(timerRemainingSec = 0, timerTotalSec = 0, currentPlaying = false)
}
