package com.talravan.mobile

import com.talravan.mobile.data.AppSettings

/**
 * Writes excludeEmojiFromTts into a copy of the settings captured at construction.
 */
internal class UpdateExcludeEmojiFromTtsSetting(
    private val settings: AppSettings,
    private val onSettings: (AppSettings) -> Unit,
) : (Boolean) -> Unit {
    override fun invoke(v: Boolean) {
        onSettings(settings.copy(excludeEmojiFromTts = v))
    }
}
