/*
 * A no-argument callback that only ever sets the shared showVoicePickerState to true.
 */
package com.talravan.mobile

import androidx.compose.runtime.MutableState

internal class OpenVoicePicker(
    private val showVoicePickerState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showVoicePickerState.value = true
    }
}
