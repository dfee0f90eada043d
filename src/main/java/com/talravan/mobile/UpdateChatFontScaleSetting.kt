package com.talravan.mobile

import com.talravan.mobile.data.AppSettings

/**
 * Callback that writes the float it receives into chatFontScale, in a copy of the settings.
 */
internal class UpdateChatFontScaleSetting(
    private val onSettings: (AppSettings) -> Unit,
    private val settings: AppSettings
) : Function1<Float, Unit> {

    override fun invoke(value: Float) {
        // Replaces chatFontScale, keeping all other fields.
        onSettings(settings.copy(chatFontScale = value))
    }
}
