/*
 * Callback that copies each new display name string straight into the shared state.
 */
package com.talravan.mobile

import androidx.compose.runtime.MutableState

internal class DisplayNameChangedHandler(private val displayName: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        displayName.value = it
    }
}
