/*
 * Hosts the Compose UI. On each resume it asks the foreground service to refresh its overlay, but
 * only when floating is enabled and overlay permission is granted.
 */
package com.talravan.mobile

import android.os.Bundle
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.talravan.mobile.data.SettingsRepository
import com.talravan.mobile.service.LiveForegroundService

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContent, so the cleanup finishes before the UI is composed.
        cleanupCacheOnVersionChange(this)
        setContent { TalraVanMobileApp() }
    }

    override fun onResume() {
        super.onResume()
        // Any failure while reading settings or starting the service is swallowed, so resuming the
        // activity does not crash.
        try {
            val settings = SettingsRepository.get(this).settings.value
            // Both checks are needed because turning on the setting does not grant overlay
            // permission.
            if (settings.floatingEnabled && Settings.canDrawOverlays(this)) {
                LiveForegroundService.start(
                    this,
                    LiveForegroundService.ACTION_REFRESH_OVERLAY
                )
            }
        } catch (_: Throwable) {
        }
    }
}
