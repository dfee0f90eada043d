/*
 * Reducer that replaces the error field with the given message, leaving all other state unchanged.
 */
package com.talravan.mobile.service

import com.talravan.mobile.data.RuntimeState

private class PlaybackMessageStateUpdate(
    private val message: String,
) : (RuntimeState) -> RuntimeState {
    override fun invoke(state: RuntimeState): RuntimeState =
        state.copy(error = message)
}
