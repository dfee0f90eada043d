package com.talravan.mobile

/**
 * Hides the exit confirmation without exiting, unlike ExitConfirmDismissAction.
 */
private class ExitConfirmDismissCallback(
    private val showExitConfirm: androidx.compose.runtime.MutableState<Boolean>,
) : kotlin.jvm.functions.Function0<kotlin.Unit> {
    override fun invoke() {
        showExitConfirm.value = false
    }
}
