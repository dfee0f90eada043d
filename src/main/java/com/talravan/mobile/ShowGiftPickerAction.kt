/*
 * Opens the gift picker by setting the shared showGiftPicker flag to true.
 */
package com.talravan.mobile

import androidx.compose.runtime.MutableState

internal class ShowGiftPickerAction(
    private val showGiftPicker: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() { showGiftPicker.value = true }
}
