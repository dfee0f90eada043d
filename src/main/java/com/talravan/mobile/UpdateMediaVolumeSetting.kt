package com.talravan.mobile

import com.talravan.mobile.data.AppSettings

/**
 * Writes mediaVolume into a copy of the captured settings, unclamped.
 */
internal class UpdateMediaVolumeSetting(
    private val settings: AppSettings,
    private val onSettings: (AppSettings) -> Unit,
) : (Float) -> Unit {
    override fun invoke(v: Float) {
        onSettings(settings.copy(mediaVolume = v))
    }
}
