/*
 * Saves the floating-overlay switch into a copy of the captured settings. It then refreshes the
 * overlay through LiveForegroundService, or shows a warning when overlay permission is missing.
 */
package com.talravan.mobile

import android.content.Context
import android.provider.Settings
import android.widget.Toast

import com.talravan.mobile.data.AppSettings
import com.talravan.mobile.service.LiveForegroundService

internal class ToggleOverlaySetting(
    private val settings: AppSettings,
    private val onSettings: (AppSettings) -> Unit,
    private val context: Context,
) : (Boolean) -> Unit {
    override fun invoke(v: Boolean) {
        onSettings(settings.copy(floatingEnabled = v))
        // With permission, the refresh runs for both on and off. Without permission, turning the
        // switch off does nothing more, and turning it on shows a short toast.
        if (Settings.canDrawOverlays(context)) {
            LiveForegroundService.start(context, LiveForegroundService.ACTION_REFRESH_OVERLAY)
        } else if (v) {
            Toast.makeText(context, "플로팅 권한을 허용하면 바로 표시됩니다.", Toast.LENGTH_SHORT).show()
        }
    }
}
