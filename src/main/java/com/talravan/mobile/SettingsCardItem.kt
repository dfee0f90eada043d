/*
 * Renders one settings card for a lazy list item by wrapping IosCardSettingsSection in an IosCard
 * drawn with the card color. Every constructor value is passed through unchanged. The MutableState
 * holders are the caller's own objects, so any write made inside the section is seen by whoever
 * created them. The settings snapshot is fixed at construction, so a new instance is needed to
 * show changed settings, and edits flow back only through onSettings.
 */
package com.talravan.mobile

import android.media.MediaPlayer

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

import com.talravan.mobile.data.AppSettings

internal class SettingsCardItem(
    private val card: Color,
    private val text: Color,
    private val settings: AppSettings,
    private val sub: Color,
    private val isDark: Boolean,
    private val onSettings: (AppSettings) -> Unit,
    private val voicesState: MutableState<List<TtsVoiceInfo>>,
    private val showVoicePickerState: MutableState<Boolean>,
    private val showTypecastVoicePickerState: MutableState<Boolean>,
    private val loadingTypecastVoicesState: MutableState<Boolean>,
    private val typecastPreviewPlayingState: MutableState<Boolean>,
    private val typecastVoicesState: MutableState<List<TypecastVoiceInfo>>,
    private val typecastTestMessageState: MutableState<String>,
    private val typecastPreviewPlayerState: MutableState<MediaPlayer?>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope): Unit = IosCard(card) {
        // Named arguments let the order differ from the section's parameter list. Here text and
        // sub are colors for the content, while card only colors the outer IosCard.
        com.talravan.mobile.ui.IosCardSettingsSection(
            onSettings = onSettings,
            typecastVoicesState = typecastVoicesState,
            settings = settings,
            isDark = isDark,
            loadingTypecastVoicesState = loadingTypecastVoicesState,
            showTypecastVoicePickerState = showTypecastVoicePickerState,
            typecastPreviewPlayingState = typecastPreviewPlayingState,
            typecastTestMessageState = typecastTestMessageState,
            voicesState = voicesState,
            showVoicePickerState = showVoicePickerState,
            typecastPreviewPlayerState = typecastPreviewPlayerState,
            text = text,
            sub = sub,
        )
    }
}
