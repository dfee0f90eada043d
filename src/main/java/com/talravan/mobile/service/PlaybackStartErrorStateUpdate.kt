/*
 * Reducer that records a playback-start failure with the throwable's message appended; a null
 * message renders as "null".
 */
package com.talravan.mobile.service

import com.talravan.mobile.data.RuntimeState

private class PlaybackStartErrorStateUpdate(
    private val error: Throwable,
) : (RuntimeState) -> RuntimeState {
    override fun invoke(state: RuntimeState): RuntimeState =
        state.copy(error = "음원 시작 실패: ${error.message}")
}
