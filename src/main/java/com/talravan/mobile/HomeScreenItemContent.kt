/*
 * Draws one chat row by taking the chat at index from the already reversed list and passing it to
 * ChatRow, with the font scaled by settings.chatFontScale.
 */
package com.talravan.mobile

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.talravan.mobile.data.AppSettings
import com.talravan.mobile.data.ChatLine

@Composable
internal fun homeScreenItemContent(
    items: List<ChatLine>,
    index: Int,
    text: Color,
    sub: Color,
    settings: AppSettings,
    isDark: Boolean,
) {
    ChatRow(
        items[index],
        text,
        sub,
        settings.chatFontScale,
        isDark,
    )
}
