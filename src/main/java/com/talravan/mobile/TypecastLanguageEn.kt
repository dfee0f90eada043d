/*
 * Callback that passes onSettings a copy of settings with typecastLanguage set to "en".
 */
package com.talravan.mobile

import com.talravan.mobile.data.AppSettings

internal class TypecastLanguageEn(
    private val onSettings: (AppSettings) -> Unit,
    private val settings: AppSettings,
) : Function0<Unit> {
    override fun invoke() {
        onSettings(settings.copy(
            typecastLanguage = "en",
        ))
    }
}
