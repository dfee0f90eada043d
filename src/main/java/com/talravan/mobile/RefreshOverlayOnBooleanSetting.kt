package com.talravan.mobile

import android.content.Context

import com.talravan.mobile.data.AppSettings
import com.talravan.mobile.service.LiveForegroundService

internal class RefreshOverlayOnBooleanSetting(
    private val onSettings: (AppSettings) -> Unit,
    private val settings: AppSettings,
    private val context: Context,
) : (Boolean) -> Unit {
    /**
     * Saves the host-info setting, then refreshes the overlay even when overlay permission is missing.
     */
    override fun invoke(v: Boolean) {
        onSettings(settings.copy(floatingHostInfoEnabled = v))
        LiveForegroundService.start(
            context,
            LiveForegroundService.ACTION_REFRESH_OVERLAY,
        )
    }
}
