package com.talravan.mobile

import com.talravan.mobile.data.AppSettings

private class RandomVoiceToggle(
    private val onSettings: (AppSettings) -> Unit,
    private val settings: AppSettings,
) : Function1<Boolean, Unit> {
    /**
     * Sends a copy with only typecastRandomVoice changed and leaves settings as it is.
     */
    override fun invoke(it: Boolean) {
        onSettings(settings.copy(
            typecastRandomVoice = it,
        ))
    }
}
