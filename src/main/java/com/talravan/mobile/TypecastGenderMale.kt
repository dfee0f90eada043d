/*
 * Callback that passes onSettings a copy of settings with typecastGender set to "male".
 */
package com.talravan.mobile

import com.talravan.mobile.data.AppSettings

internal class TypecastGenderMale(
    private val onSettings: (AppSettings) -> Unit,
    private val settings: AppSettings,
) : Function0<Unit> {
    override fun invoke() {
        onSettings(settings.copy(
            typecastGender = "male",
        ))
    }
}
