package com.talravan.mobile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talravan.mobile.data.ChatLine
import java.text.DecimalFormat

val IosBlue = Color(0xFF007AFF)
val IosRed = Color(0xFFFF3B30)
val IosGreen = Color(0xFF34C759)
val IosOrange = Color(0xFFFF9500)

/** The colours of one theme. */
data class UiColors(
    val background: Color,
    val card: Color,
    val textPrimary: Color,
    val textSecondary: Color,
    val segmentBg: Color,
    val fieldBg: Color,
)

val uiLightColors = UiColors(
    background = Color(0xFFF2F2F7),
    card = Color.White,
    textPrimary = Color(0xFF1C1C1E),
    textSecondary = Color(0xFF6C6C70),
    segmentBg = Color(0xFFE5E5EA),
    fieldBg = Color(0xFFF7F7FA),
)

val uiDarkColors = UiColors(
    background = Color(0xFF101820),
    card = Color(0xFF1C2029),
    textPrimary = Color(0xFFF2F2F7),
    textSecondary = Color(0xFFA1A1AA),
    segmentBg = Color(0xFF2C303B),
    fieldBg = Color(0xFF242834),
)

/** Whether the app draws its dark theme. */
val LocalAppDarkMode = compositionLocalOf { false }

/** A rounded card, inset from the screen edges. */
@Composable
internal fun IosCard(cardColor: Color, content: @Composable ColumnScope.() -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .clip(RoundedCornerShape(24.dp))
            .background(cardColor)
            .padding(18.dp),
        content = content,
    )
}

@Composable
internal fun IosTextField(value: String, onValueChange: (String) -> Unit, label: String) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        singleLine = true,
        label = { Text(label) },
        shape = RoundedCornerShape(16.dp),
    )
}

@Composable
internal fun StatCard(title: String, value: String, caption: String, card: Color, text: Color, sub: Color, modifier: Modifier) {
    Column(modifier.clip(RoundedCornerShape(20.dp)).background(card).padding(14.dp)) {
        Text(title, color = sub, fontSize = 12.sp)
        // The value shrinks until it fits on its one line, as "elapsed / duration" needs on a narrow phone.
        val valueSize = remember(value.length) { mutableStateOf(22.sp) }
        Text(
            value, color = text, fontSize = valueSize.value, fontWeight = FontWeight.Bold, maxLines = 1,
            onTextLayout = { if (it.hasVisualOverflow && valueSize.value > 12.sp) valueSize.value *= 0.9f },
        )
        Text(caption, color = sub, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/** One chat line: nickname and time above the comment, scaled by the chat font setting. */
@Composable
internal fun ChatRow(chat: ChatLine, text: Color, sub: Color, fontScale: Float, isDark: Boolean) {
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp))
            .background(if (isDark) Color(0xFF2C303B) else Color.White).padding(10.dp)
    ) {
        Text("${chat.nickname} · ${chat.timeLabel}", color = sub, fontSize = (12 * fontScale).sp, maxLines = 1)
        Text(chat.comment, color = text, fontSize = (15 * fontScale).sp)
    }
}

@Composable
internal fun SettingSwitch(title: String, description: String, checked: Boolean, text: Color, sub: Color, onCheckedChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        Column(Modifier.weight(1f)) {
            Text(title, color = text, fontWeight = FontWeight.SemiBold)
            Text(description, color = sub, fontSize = 12.sp)
        }
        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            colors = SwitchDefaults.colors(checkedTrackColor = IosGreen),
        )
    }
}

@Composable
internal fun StatusPill(label: String, color: Color) {
    Text(
        label,
        color = color,
        fontSize = 13.sp,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.clip(RoundedCornerShape(50)).background(color.copy(alpha = 0.15f))
            .padding(horizontal = 12.dp, vertical = 6.dp),
    )
}

/** Seconds as m:ss, for example 75 gives "01:15". */
internal fun formatTime(seconds: Int): String {
    val total = seconds.coerceAtLeast(0)
    return "%02d:%02d".format(total / 60, total % 60)
}

internal fun formatCreditBalance(credits: Double): String = DecimalFormat("#,##0.##").format(credits)

internal fun formatCreditCost(creditPerChar: Double): String = DecimalFormat("0.####").format(creditPerChar)
