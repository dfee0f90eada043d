/*
 * Adds the recent chats to an enclosing lazy list in the reverse of runtime.recentChats order,
 * with one row per chat drawn by homeScreenItemContent. The reversed snapshot is shared by the row
 * lambda and the content-type lambda, so their indexes always match.
 */
package com.talravan.mobile

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.graphics.Color
import com.talravan.mobile.data.AppSettings
import com.talravan.mobile.data.ChatLine
import com.talravan.mobile.data.RuntimeState

internal fun LazyListScope.homeScreenChatList(
    runtime: RuntimeState,
    text: Color,
    sub: Color,
    settings: AppSettings,
    isDark: Boolean,
) {
    // Recent chats are shown in reverse order, as a copy of the list.
    val items: List<ChatLine> = runtime.recentChats.reversed()
    // With key set to null, rows are keyed by position. The default content-type function returns
    // null for every chat, so all rows share a single type.
    items(
        count = items.size,
        key = null,
        contentType = HomeScreenItemsContentType(contentType = HomeScreenItemsContentTypeDefault, items),
        itemContent = { index ->
            homeScreenItemContent(items, index, text, sub, settings, isDark)
        },
    )
}
