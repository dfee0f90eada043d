/*
 * Callback that sets the shared sound picker flag to true; it never resets it.
 */
package com.talravan.mobile

import androidx.compose.runtime.MutableState

internal class ShowSoundPickerAction(private val showSoundPicker: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showSoundPicker.value = true
    }
}
