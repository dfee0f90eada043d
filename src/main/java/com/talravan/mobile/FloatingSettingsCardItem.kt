/*
 * Builds a settings card, shown inside a lazy list, for the floating panel that appears over other
 * apps. The class holds the colors, the current AppSettings, a Context and an onSettings callback,
 * and invoking it renders a master switch, two dependent switches and a section for the overlay
 * permission. Each switch hands a changed copy of the settings back through onSettings instead of
 * changing them in place. The permission section asks the system on each composition and then
 * shows either a button to the system settings screen or a granted status pill.
 */
package com.talravan.mobile

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talravan.mobile.data.AppSettings

/**
 * The settings are a fixed val, so a change only shows once the card is built again with the copy
 * that onSettings received.
 */
internal class FloatingSettingsCardItem(
    private val card: Color,
    private val text: Color,
    private val sub: Color,
    private val settings: AppSettings,
    private val context: Context,
    private val onSettings: (AppSettings) -> Unit
) {

    /**
     * As an operator, invoke lets callers render the card by calling the instance directly inside
     * a lazy list item.
     */
    @Composable
    operator fun invoke(item: LazyItemScope) {
        IosCard(card) {
                Text(
                    "플로팅 단축버튼",
                    color = text,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold
                )

                Text(
                    "TikTok LIVE 화면 위에 세로형 테마 플로팅 패널을 띄웁니다.",
                    color = sub,
                    fontSize = 13.sp
                )

                Spacer(Modifier.height(10.dp))

                SettingSwitch(
                    "플로팅 사용",
                    "메뉴 표시와 호스트 정보 표시를 전체적으로 켜거나 끕니다.",
                    settings.floatingEnabled,
                    text,
                    sub,
                    // Turning the master switch on or off also refreshes the overlay, so the panel
                    // matches the new setting.
                    ToggleOverlaySetting(settings, onSettings, context)
                )

                Spacer(Modifier.height(10.dp))

                // The two sub-switches are hidden, not reset, while the master switch is off, so
                // their stored values carry over when it is turned back on.
                if (settings.floatingEnabled) {
                    SettingSwitch(
                        "메뉴 표시 사용",
                        "세로형 단축 버튼 메뉴를 표시합니다.",
                        settings.floatingMenuEnabled,
                        text,
                        sub,
                        { value: Boolean ->
                            onSettings(settings.copy(floatingMenuEnabled = value))
                        }
                    )

                    Spacer(Modifier.height(8.dp))

                    SettingSwitch(
                        "호스트 정보 표시 사용",
                        "상단에 순위, 받을 조각/필요 다이아, 현재 수익 다이아를 얇게 표시합니다.",
                        settings.floatingHostInfoEnabled,
                        text,
                        sub,
                        RefreshOverlayOnBooleanSetting(onSettings, settings, context)
                    )

                    Spacer(Modifier.height(10.dp))
                } else {
                    Text(
                        "플로팅 사용을 켜면 메뉴 표시와 호스트 정보 표시 옵션이 활성화됩니다.",
                        color = sub,
                        fontSize = 13.sp
                    )

                    Spacer(Modifier.height(10.dp))
                }

                // This check runs on each composition and is not observed state, so after
                // returning from the permission screen the status updates only on the next
                // recomposition.
                if (!Settings.canDrawOverlays(context)) {
                    Text(
                        "플로팅을 사용하려면 ‘다른 앱 위에 표시’ 권한이 필요합니다.",
                        color = IosOrange,
                        fontSize = 13.sp
                    )

                    Spacer(Modifier.height(8.dp))

                    Button(
                        onClick = {
                            context.startActivity(
                                Intent(
                                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:${context.packageName}")
                                )
                            )
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(48.dp),
                        shape = RoundedCornerShape(16.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = IosBlue)
                    ) {
                        Text("권한 설정 열기")
                    }
                } else {
                    StatusPill("권한 허용됨", IosGreen)
                }
            }
    }
}
