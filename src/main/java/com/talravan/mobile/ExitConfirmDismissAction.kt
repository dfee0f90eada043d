/*
 * Function object that first sets the shared exit-confirm flag to false, then calls exitApp with
 * its stored context and nullable activity.
 */
package com.talravan.mobile

import android.app.Activity
import android.content.Context

internal class ExitConfirmDismissAction(
    private val showExitConfirm: androidx.compose.runtime.MutableState<Boolean>,
    private val context: Context,
    private val activity: Activity?,
) : () -> Unit {
    override fun invoke() {
        showExitConfirm.value = false
        exitApp(context, activity)
    }
}
