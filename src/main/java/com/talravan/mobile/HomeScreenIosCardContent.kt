/*
 * Builds the home screen's chat card. homeScreenChatCard wraps the content in an IosCard, and that
 * content shows a bold heading above a fixed-height rounded panel. While runtime.recentChats is
 * empty, the panel shows a placeholder message. Otherwise it shows a scrolling LazyColumn filled
 * by homeScreenChatList. The colors and settings are passed through unchanged to each chat row.
 */
package com.talravan.mobile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talravan.mobile.data.AppSettings
import com.talravan.mobile.data.RuntimeState

@Composable
internal fun homeScreenChatCard(
    card: Color,
    text: Color,
    isDark: Boolean,
    runtime: RuntimeState,
    sub: Color,
    settings: AppSettings,
) {
    IosCard(card) {
        // homeScreenIosCardContent is a ColumnScope extension, so it can only be called inside the
        // column scope that IosCard's content lambda provides.
        homeScreenIosCardContent(
            text = text,
            isDark = isDark,
            runtime = runtime,
            sub = sub,
            settings = settings,
        )
    }
}

@Composable
internal fun ColumnScope.homeScreenIosCardContent(
    text: Color,
    isDark: Boolean,
    runtime: RuntimeState,
    sub: Color,
    settings: AppSettings,
) {
    Text(
        text = "실시간 채팅",
        color = text,
        fontWeight = FontWeight.Bold,
        fontSize = 20.sp,
    )
    Spacer(modifier = Modifier.height(10.dp))
    // The fixed 260 dp height gives the fillMaxSize LazyColumn bounded constraints, so the list
    // scrolls inside the panel instead of growing the card.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(260.dp)
            .clip(RoundedCornerShape(20.dp))
            .background(
                color = if (isDark) {
                    Color(0xFF242834)
                } else {
                    Color(0xFFF7F7FA)
                },
            )
            .padding(8.dp),
    ) {
        // Emptiness is checked on the live list before it is reversed. The empty case shows
        // placeholder text in the sub color instead of an empty list.
        if (runtime.recentChats.isEmpty()) {
            Text(
                text = "연결되면 채팅이 이 영역에 표시됩니다.",
                color = sub,
                modifier = Modifier.padding(8.dp),
            )
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                homeScreenChatList(
                    runtime = runtime,
                    text = text,
                    sub = sub,
                    settings = settings,
                    isDark = isDark,
                )
            }
        }
    }
}
