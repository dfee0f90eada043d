package com.talravan.mobile

import com.talravan.mobile.data.AppSettings

/**
 * Writes typecastTtsEnabled into a copy of the settings captured at construction.
 */
internal class UpdateTypecastTtsEnabledSetting(
    private val settings: AppSettings,
    private val onSettings: (AppSettings) -> Unit,
) : (Boolean) -> Unit {
    override fun invoke(v: Boolean) {
        onSettings(settings.copy(typecastTtsEnabled = v))
    }
}
