package com.talravan.mobile

import com.talravan.mobile.data.AppSettings

/**
 * Writes ttsVolume into a copy of the captured settings, unclamped.
 */
internal class UpdateTtsVolumeSetting(
    private val settings: AppSettings,
    private val onSettings: (AppSettings) -> Unit,
) : (Float) -> Unit {
    override fun invoke(v: Float) {
        onSettings(settings.copy(ttsVolume = v))
    }
}
