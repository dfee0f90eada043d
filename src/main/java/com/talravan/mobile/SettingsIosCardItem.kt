/*
 * Composable settings card with a two-segment light/dark theme picker and a chat font-scale
 * slider. It only reads the current AppSettings. Each control reports changes by building an
 * UpdateThemeModeSetting or UpdateChatFontScaleSetting from onSettings and the current settings.
 * The highlighted segment and the slider position move only when the caller passes in new
 * settings.
 */
package com.talravan.mobile

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.talravan.mobile.data.AppSettings

internal class SettingsIosCardItem(
    private val card: Color,
    private val text: Color,
    private val segmentBg: Color,
    private val settings: AppSettings,
    private val onSettings: (AppSettings) -> Unit,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
    IosCard(cardColor = card) {
    Text("화면 테마", color = text, fontWeight = FontWeight.Bold, fontSize = 20.sp)
    Spacer(Modifier.height(10.dp))
    Row(
    modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp))
    .background(segmentBg).padding(4.dp),
    verticalAlignment = Alignment.Top,
    ) {
    // Each pair maps a stored themeMode key to its label. The segment whose key equals
    // settings.themeMode gets the card color and the other stays transparent, so an unrecognised
    // mode highlights neither.
    listOf("light" to "라이트", "dark" to "다크").forEach { (mode, label) ->
    Box(
    Modifier.weight(1f).height(40.dp).clip(RoundedCornerShape(14.dp))
    .background(if (settings.themeMode == mode) card else Color.Transparent)
    .clickable(onClick = UpdateThemeModeSetting(onSettings, settings, mode)),

    contentAlignment = Alignment.Center,
    ) { Text(label, color = text, fontWeight = FontWeight.Bold) }
    }
    }
    Spacer(Modifier.height(16.dp))
    // The scale is shown as a truncated whole percent: 1.25f gives 125% and 0.8f gives 80%.
    Text("채팅 글씨 크기 " + (settings.chatFontScale * 100).toInt() + "%", color = text)
    // The range 0.8..1.5 corresponds to 80% to 150% in the label above.
    Slider(
    value = settings.chatFontScale,
    onValueChange = UpdateChatFontScaleSetting(onSettings, settings),

        valueRange = 0.8f..1.5f,
        )
        }
        }
}
