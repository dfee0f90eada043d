/*
 * Callback that sets the shared showTypecastVoicePicker state to true and never clears it.
 */
package com.talravan.mobile

import androidx.compose.runtime.MutableState

internal class ShowTypecastVoicePicker(
    private val showTypecastVoicePicker: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        showTypecastVoicePicker.value = true
    }
}
