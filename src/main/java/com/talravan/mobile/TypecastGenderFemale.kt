/*
 * Callback that passes onSettings a copy of settings with typecastGender set to "female".
 */
package com.talravan.mobile

import com.talravan.mobile.data.AppSettings

internal class TypecastGenderFemale(
    private val onSettings: (AppSettings) -> Unit,
    private val settings: AppSettings,
) : Function0<Unit> {
    override fun invoke() {
        onSettings(settings.copy(
            typecastGender = "female",
        ))
    }
}
