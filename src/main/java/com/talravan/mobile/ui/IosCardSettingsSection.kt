package com.talravan.mobile.ui

import android.media.MediaPlayer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.talravan.mobile.TtsVoiceInfo
import com.talravan.mobile.TypecastVoiceInfo
import com.talravan.mobile.data.AppSettings

/** The TTS section of the settings: voices, Typecast voices and preview, filters. */
@Composable
internal fun IosCardSettingsSection(
    onSettings: (AppSettings) -> Unit,
    typecastVoicesState: MutableState<List<TypecastVoiceInfo>>,
    settings: AppSettings,
    isDark: Boolean,
    loadingTypecastVoicesState: MutableState<Boolean>,
    showTypecastVoicePickerState: MutableState<Boolean>,
    typecastPreviewPlayingState: MutableState<Boolean>,
    typecastTestMessageState: MutableState<String>,
    voicesState: MutableState<List<TtsVoiceInfo>>,
    showVoicePickerState: MutableState<Boolean>,
    typecastPreviewPlayerState: MutableState<MediaPlayer?>,
    text: Color,
    sub: Color,
) {
    Text("채팅 읽기 (TTS)", color = text, fontSize = 22.sp, fontWeight = FontWeight.Bold)
}
