package com.talravan.mobile

import com.talravan.mobile.data.AppSettings

/**
 * Callback that writes the float it receives into the thirteenth settings field. The copy
 * arguments go by position, so changing the AppSettings constructor order would retarget it.
 */
internal class SettingsFloatUpdate(
    private val onSettings: (AppSettings) -> Unit,
    private val settings: AppSettings
) : Function1<Float, Unit> {

    override fun invoke(value: Float) {
        // Replaces the thirteenth settings field, keeping all others.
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
                settings.component12(),
                value
            )
        )
    }
}
