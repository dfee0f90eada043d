package com.talravan.mobile

import com.talravan.mobile.data.AppSettings

/**
 * Callback with no arguments that writes the captured theme mode into a copy of the settings.
 */
internal class UpdateThemeModeSetting(
    private val onSettings: (AppSettings) -> Unit,
    private val settings: AppSettings,
    private val value: String
) : Function0<Unit> {

    override fun invoke() {
        // Replaces themeMode, keeping all other fields.
        onSettings(settings.copy(themeMode = value))
    }
}
