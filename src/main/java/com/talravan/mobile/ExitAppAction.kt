/*
 * Function object that passes its stored context and nullable activity to exitApp when invoked.
 */
package com.talravan.mobile

import android.app.Activity
import android.content.Context

private class ExitAppAction(
    private val context: Context,
    private val activity: Activity?,
) : () -> Unit {
    override fun invoke() {
        exitApp(context, activity)
    }
}
