/*
 * Draws the connection section into a column: a text field bound to `uniqueIdState`, then a
 * connect button and a disconnect button driven by `runtime`. Connecting first saves settings
 * through `onSettings`, setting `serverUrl` to `fixedServerUrl` and setting a cleaned `uniqueId`.
 * It then asks `LiveForegroundService` to start with `ACTION_CONNECT`. Disconnecting only sends
 * `ACTION_DISCONNECT` and saves nothing. The two enabled conditions are exact opposites, so
 * exactly one button is usable at any time.
 */
package com.talravan.mobile

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talravan.mobile.data.AppSettings
import com.talravan.mobile.data.RuntimeState
import com.talravan.mobile.service.LiveForegroundService

@Composable
internal fun ColumnScope.SettingsConnectionContent(
    text: Color,
    sub: Color,
    uniqueIdState: MutableState<String>,
    runtime: RuntimeState,
    onSettings: (AppSettings) -> Unit,
    settings: AppSettings,
    fixedServerUrl: String,
    context: Context
) {
    Text("연결 설정", color = text, fontSize = 22.sp, fontWeight = FontWeight.Bold)
    Text("로그인 ID가 서버 연결 ID로 자동 적용됩니다.", color = sub)
    Spacer(Modifier.height(12.dp))
    IosTextField(
        uniqueIdState.value,
        remember(uniqueIdState) { { value: String -> uniqueIdState.value = value } },
        "TikTok ID / uniqueId",
    )
    Spacer(Modifier.height(12.dp))
    // The ID is trimmed before the blank check, and only one leading "@" is removed afterwards.
    // The removal also applies to the login-ID fallback. For example, "  @abc " becomes "abc", and
    // "@@abc" becomes "@abc".
    Button(
        onClick = {
            // An empty field falls back to the login ID
            val typedUniqueId = uniqueIdState.value.trim().ifBlank { settings.loginId }.removePrefix("@")
            onSettings(settings.copy(serverUrl = fixedServerUrl, uniqueId = typedUniqueId))
            LiveForegroundService.start(context, LiveForegroundService.ACTION_CONNECT)
        },
        modifier = Modifier.fillMaxWidth().height(52.dp),
        enabled = !runtime.connecting && !runtime.connected,
        shape = RoundedCornerShape(16.dp),
        colors = ButtonDefaults.buttonColors(containerColor = IosBlue),
    ) { Text(if (runtime.connecting) "연결 시도 중" else "저장 후 연결 시작", color = Color.White, fontWeight = FontWeight.Bold) }
    Spacer(Modifier.height(8.dp))
    // Also enabled during a connection attempt, when its label switches to cancelling the attempt,
    // though it sends the same disconnect action either way.
    OutlinedButton(
        onClick = { LiveForegroundService.start(context, LiveForegroundService.ACTION_DISCONNECT) },
        modifier = Modifier.fillMaxWidth().height(48.dp),
        enabled = runtime.connected || runtime.connecting,
        shape = RoundedCornerShape(16.dp),
    ) { Text(if (runtime.connecting) "연결 시도 취소" else "연결 종료") }
}
