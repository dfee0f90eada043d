/*
 * Click handler for the update prompt. A forced update asks the live foreground service to exit
 * and closes the activity task, while an optional update only clears the shared update state.
 */
package com.talravan.mobile

import android.app.Activity
import android.content.Context
import androidx.compose.runtime.MutableState
import com.talravan.mobile.service.LiveForegroundService

internal class ExitOrDismissClick(
    private val info: UpdateInfo,
    private val context: Context,
    private val updateInfoState: MutableState<UpdateInfo?>
) : () -> Unit {
    override fun invoke() {
        if (info.forceUpdate) {
            // If the context is not an Activity, the safe cast yields null, so only the service
            // exit request runs.
            LiveForegroundService.start(context, LiveForegroundService.ACTION_EXIT)
            (context as? Activity)?.finishAndRemoveTask()
        } else {
            updateInfoState.value = null
        }
    }
}
