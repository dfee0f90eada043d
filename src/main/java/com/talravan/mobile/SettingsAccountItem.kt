/*
 * Draws the account card for one lazy-list item from the `AppSettings` passed in, and keeps no
 * state of its own. It shows a heading, a line built from the login ID and any expiry information,
 * the credit balance, and the cost per character. Two full-width buttons follow. The TikTok LIVE
 * button passes the settings and the `onSettings` callback to `openTikTokLive`. The logout button
 * gets its handler from `LogoutAction`, which receives the same context, callback and settings.
 */
package com.talravan.mobile

import android.content.Context
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talravan.mobile.data.AppSettings

@Composable
internal fun LazyItemScope.SettingsAccountItem(
    card: Color,
    text: Color,
    sub: Color,
    context: Context,
    settings: AppSettings,
    onSettings: (AppSettings) -> Unit,
) {
    IosCard(card) {
        Text("계정", color = text, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        // Remaining-time text takes priority over the end date, and with both blank only the ID
        // shows. For example, with ID "abc", blank remaining text and end date "X", the line reads
        // "abc · 만료일 X".
        val accountExpire = when {
            settings.loginRemainingText.isNotBlank() -> "${settings.loginId} · ${settings.loginRemainingText}"
            settings.loginEndDate.isNotBlank() -> "${settings.loginId} · 만료일 ${settings.loginEndDate}"
            else -> settings.loginId
        }
        Text(accountExpire, color = sub)
        Spacer(Modifier.height(8.dp))
        Text("크레딧 ${formatCreditBalance(settings.aiVideoCredits)}", color = text, fontWeight = FontWeight.SemiBold)
        // Held to one line with an ellipsis, so a long cost string is cut rather than wrapped.
        Text("1글자당 ${formatCreditCost(settings.creditPerChar)} 크레딧", color = sub, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Spacer(Modifier.height(10.dp))
        OutlinedButton(
            onClick = { context.openTikTokLive(settings, onSettings) },
            modifier = Modifier.fillMaxWidth().height(48.dp),
            shape = RoundedCornerShape(16.dp),
        ) { Text("TikTok LIVE 열기") }
        Spacer(Modifier.height(8.dp))
        OutlinedButton(
            onClick = LogoutAction(context, onSettings, settings),
            modifier = Modifier.fillMaxWidth().height(48.dp),
            shape = RoundedCornerShape(16.dp),
        ) { Text("로그아웃", color = IosRed) }
    }
}
