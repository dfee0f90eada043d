/*
 * Reducer that marks the runtime state as errored, substituting a fixed server-error text when the
 * message is blank.
 */
package com.talravan.mobile.service

import com.talravan.mobile.data.RuntimeState

internal class ErrorStateUpdate(
    private val message: String,
) : (RuntimeState) -> RuntimeState {
    override fun invoke(state: RuntimeState): RuntimeState =
        state.copy(lastEvent = "오류", error = message.ifBlank { "JUSS 서버 오류" })
}
