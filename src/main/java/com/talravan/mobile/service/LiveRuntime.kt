package com.talravan.mobile.service

import com.talravan.mobile.data.RuntimeState

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

/**
 * Process-wide runtime state, exposed as a read-only StateFlow.
 */
object LiveRuntime {
    private val _state = MutableStateFlow(RuntimeState())
    val state: StateFlow<RuntimeState> = _state

    /**
     * Replaces the whole state; collectors only see a change when the new value differs from the
     * current one.
     */
    fun set(state: RuntimeState) {
        _state.value = state
    }

    /**
     * block receives the current value, and its result becomes the new state; block runs again
     * when another thread changed the state meanwhile, so no update is lost.
     */
    fun update(block: (RuntimeState) -> RuntimeState) {
        _state.update(block)
    }
}
