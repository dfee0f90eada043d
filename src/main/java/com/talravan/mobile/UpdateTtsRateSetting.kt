package com.talravan.mobile

import com.talravan.mobile.data.AppSettings

/**
 * Writes ttsRate into a copy of the captured settings, unchanged and unclamped.
 */
internal class UpdateTtsRateSetting(
    private val settings: AppSettings,
    private val onSettings: (AppSettings) -> Unit,
) : (Float) -> Unit {
    override fun invoke(v: Float) {
        onSettings(settings.copy(ttsRate = v))
    }
}
