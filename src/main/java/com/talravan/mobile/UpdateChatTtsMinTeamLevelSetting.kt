/*
 * Callback that turns a float into a whole chat TTS team-level threshold from 0 to 50 and writes
 * it into a copy of the captured settings.
 */
package com.talravan.mobile

import com.talravan.mobile.data.AppSettings

internal class UpdateChatTtsMinTeamLevelSetting(
    private val settings: AppSettings,
    private val onSettings: (AppSettings) -> Unit,
) : (Float) -> Unit {
    override fun invoke(v: Float) {
        // Truncates toward zero, then clamps: 12.7 gives 12, -3 gives 0, 80 gives 50.
        onSettings(settings.copy(chatTtsMinTeamLevel = v.toInt().coerceIn(0, 50)))
    }
}
