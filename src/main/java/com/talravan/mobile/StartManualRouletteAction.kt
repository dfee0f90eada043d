/*
 * Callback that asks the live foreground service to run one manual roulette, starting it with the
 * given context.
 */
package com.talravan.mobile

import android.content.Context
import com.talravan.mobile.service.LiveForegroundService

internal class StartManualRouletteAction(private val context: Context) : () -> Unit {
    override fun invoke() {
        LiveForegroundService.start(context, LiveForegroundService.ACTION_MANUAL_ROULETTE)
    }
}
