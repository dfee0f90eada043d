/*
 * Callback that sets the shared exit-confirmation state to true each time it is invoked.
 */
package com.talravan.mobile

import androidx.compose.runtime.MutableState

internal class ShowExitConfirmAction(private val showExitConfirm: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        showExitConfirm.value = true
    }
}
