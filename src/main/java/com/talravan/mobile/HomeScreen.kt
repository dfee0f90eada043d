package com.talravan.mobile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.talravan.mobile.data.AppSettings
import com.talravan.mobile.data.RuntimeState

/** The Home tab: connect card, queue and timer stats, playback controls and the chat card. */
@Composable
internal fun HomeScreen(
    settings: AppSettings, runtime: RuntimeState, isDark: Boolean, card: Color, text: Color, sub: Color, fieldBg: Color,
    onSettings: (AppSettings) -> Unit,
) {
    val context = LocalContext.current
    LazyColumn(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(12.dp), contentPadding = PaddingValues(bottom = 24.dp)) {
        item { HomeItemContent(card, text, runtime, context)(this) }
        item { StatRowContent(runtime, card, text, sub)(this) }
        item { HomeScreenStatsItem(runtime, card, text, sub)(this) }
        item { HomeScreenCardItem(card, text, runtime, sub, context)(this) }
        item { homeScreenChatCard(card, text, isDark, runtime, sub, settings) }
    }
}
