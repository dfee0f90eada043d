/*
 * Callback that writes each new enabled flag straight into the shared state.
 */
package com.talravan.mobile

import androidx.compose.runtime.MutableState

internal class EnabledChangedHandler(private val enabled: MutableState<Boolean>) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        enabled.value = it
    }
}
