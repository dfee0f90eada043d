/*
 * State transform fitting LiveRuntime.update that only replaces lastEvent with a fixed Typecast
 * TTS message.
 */
package com.talravan.mobile.service

import com.talravan.mobile.data.RuntimeState

internal object TypecastTtsStatusUpdate : (RuntimeState) -> RuntimeState {
    override fun invoke(state: RuntimeState): RuntimeState = state.copy(lastEvent = "Typecast TTS 재생")
}
