/*
 * Function object that only sets the shared exit-confirm flag to false and does not call exitApp.
 */
package com.talravan.mobile

internal class ExitConfirmDismissCallback(
    private val showExitConfirm: androidx.compose.runtime.MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showExitConfirm.value = false
    }
}
