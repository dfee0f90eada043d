/*
 * Renders one gift editor list item. The class keeps the colours, the editor's state holders, the
 * local sound launcher, the current settings and the onSettings callback. Its Content extension
 * wraps GiftItemEditorContent in an IosCard and passes each kept value straight through. Edits
 * made inside the editor travel back through those holders and onSettings, not through this class.
 */
package com.talravan.mobile

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import com.talravan.mobile.data.AppSettings
import com.talravan.mobile.data.GiftCatalogItem

/**
 * Holds no state of its own. Every MutableState is passed in, so reads and writes go to the
 * holders the caller created and are seen wherever those holders are read.
 */
internal class GiftItemContent(
    private val card: Color,
    private val fieldBg: Color,
    private val sub: Color,
    private val editingGift: MutableState<GiftCatalogItem?>,
    private val text: Color,
    private val localSoundLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val showSoundPicker: MutableState<Boolean>,
    private val soundNameText: MutableState<String>,
    private val soundUri: MutableState<String>,
    private val displayName: MutableState<String>,
    private val timerText: MutableState<String>,
    private val enabled: MutableState<Boolean>,
    private val rouletteItem: MutableState<Boolean>,
    private val rouletteTrigger: MutableState<Boolean>,
    private val settings: AppSettings,
    private val onSettings: (AppSettings) -> Unit,
) {
    /**
     * Because it extends LazyItemScope, it can only be called from inside a lazy list item block.
     */
    @Composable
    fun LazyItemScope.Content() {
        IosCard(card) {
            // card goes only to IosCard. The editor gets fieldBg, sub and text as its colours.
            GiftItemEditorContent(
                fieldBg = fieldBg,
                sub = sub,
                editingGift = editingGift,
                text = text,
                localSoundLauncher = localSoundLauncher,
                showSoundPicker = showSoundPicker,
                soundNameText = soundNameText,
                soundUri = soundUri,
                displayName = displayName,
                timerText = timerText,
                enabled = enabled,
                rouletteItem = rouletteItem,
                rouletteTrigger = rouletteTrigger,
                settings = settings,
                onSettings = onSettings,
            )
        }
    }}
