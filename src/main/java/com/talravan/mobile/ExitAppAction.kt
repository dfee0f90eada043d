package com.talravan.mobile

import android.app.Activity
import android.content.Context

/**
 * Exits without touching any dialog flag; activity may be null.
 */
private class ExitAppAction(
    private val context: Context,
    private val activity: Activity?,
) : kotlin.jvm.functions.Function0<kotlin.Unit> {
    override fun invoke() {
        exitApp(context, activity)
    }
}
