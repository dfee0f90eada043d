package com.talravan.mobile

import com.talravan.mobile.data.AppSettings

/**
 * Callback with no arguments that writes the captured string into the twelfth settings field. The
 * copy arguments go by position, so reordering the AppSettings constructor would change which
 * field is written.
 */
internal class SettingsTextUpdate(
    private val onSettings: (AppSettings) -> Unit,
    private val settings: AppSettings,
    private val value: String
) : Function0<Unit> {

    override fun invoke() {
        // Replaces the twelfth settings field, keeping all others.
        onSettings(
            settings.copy(
                settings.component1(),
                settings.component2(),
                settings.component3(),
                settings.component4(),
                settings.component5(),
                settings.component6(),
                settings.component7(),
                settings.component8(),
                settings.component9(),
                settings.component10(),
                settings.component11(),
                value
            )
        )
    }
}
