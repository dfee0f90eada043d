/*
 * Applies each AppSettings emission to the service, reapplying TTS and player volume and
 * refreshing overlay views on the main thread; previous keeps the prior settings so emit can
 * detect features just switched on.
 */
package com.talravan.mobile.service

import com.talravan.mobile.data.AppSettings

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.flow.FlowCollector

internal class SettingsCollector(
    private val previous: Ref.ObjectRef<AppSettings>,
    private val service: LiveForegroundService
) : FlowCollector<AppSettings> {
    override suspend fun emit(value: AppSettings) {
        // Read before overwriting, so the comparisons below see the prior settings.
        val oldSettings = previous.element
        previous.element = value
        service.settings = value
        service.applyTtsSettings()
        service.player?.setVolume(service.settings.mediaVolume, service.settings.mediaVolume)

        // Only an off-to-on change counts: false then true gives true, while true then true gives
        // false.
        val turnedFloatingOn = !oldSettings.floatingEnabled && value.floatingEnabled
        val turnedFloatingMenuOn = !oldSettings.floatingMenuEnabled && value.floatingMenuEnabled
        val turnedHostInfoOn = !oldSettings.floatingHostInfoEnabled && value.floatingHostInfoEnabled
        // Enabling the overlay or its menu undoes a manual hide; enabling host info alone does
        // not.
        if (turnedFloatingOn || turnedFloatingMenuOn) {
            service.overlayManuallyHidden = false
        }
        service.runOnMain {
            service.updateFloatingOverlay(forceReposition = turnedFloatingOn || turnedFloatingMenuOn || turnedHostInfoOn)
            service.updateFloatingIcons()
            service.updateHostInfoOverlayContent()
        }
    }
}
