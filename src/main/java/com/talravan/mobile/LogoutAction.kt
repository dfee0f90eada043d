/*
 * Logout handler that first asks the live foreground service to disconnect, then passes onSettings
 * a copy of the current settings with the session data cleared.
 */
package com.talravan.mobile

import android.content.Context
import com.talravan.mobile.data.AppSettings
import com.talravan.mobile.service.LiveForegroundService

internal class LogoutAction(
    private val context: Context,
    private val onSettings: (AppSettings) -> Unit,
    private val settings: AppSettings
) : () -> Unit {
    override fun invoke() {
        LiveForegroundService.start(context, LiveForegroundService.ACTION_DISCONNECT)
        // The login code survives logout only when the user asked to remember it.
        val loginCode = if (settings.rememberLogin) settings.loginCode else ""
        // The access token, creator name, gift label and event log URL become empty, the
        // connection time becomes 0.0, and isLoggedIn becomes false; fields that are not named
        // keep their current values.
        onSettings(
            settings.copy(
                accessToken = "",
                loginCode = loginCode,
                isLoggedIn = false,
                creatorName = "",
                giftLabel = "",
                connectedAtEpochMs = 0.0,
                eventLogUrl = ""
            )
        )
    }
}
