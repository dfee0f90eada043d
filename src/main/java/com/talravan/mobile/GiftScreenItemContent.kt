/*
 * Renders the gift rule list as one item of a lazy list by wrapping GiftListCard in an IosCard
 * tinted with cardColor. Every state holder is passed through as is, so picker, edit and form
 * values changed inside the card land in the caller's own state.
 */
package com.talravan.mobile

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import com.talravan.mobile.data.AppSettings
import com.talravan.mobile.data.GiftCatalogItem

@Composable
internal fun LazyItemScope.GiftListItem(
    cardColor: Color,
    settings: AppSettings,
    subColor: Color,
    textColor: Color,
    showGiftPicker: MutableState<Boolean>,
    isDark: Boolean,
    onSettings: (AppSettings) -> Unit,
    ctx: Context,
    soundUri: MutableState<String>,
    soundNameText: MutableState<String>,
    displayName: MutableState<String>,
    timerText: MutableState<String>,
    enabled: MutableState<Boolean>,
    rouletteItem: MutableState<Boolean>,
    rouletteTrigger: MutableState<Boolean>,
    rouletteShowOverlay: MutableState<Boolean>,
    editingGift: MutableState<GiftCatalogItem?>
) {
    IosCard(cardColor) {
        // Arguments are positional and must follow GiftListCard's parameter order; several share
        // the type MutableState<String> or MutableState<Boolean>, so swapping two of them still
        // compiles.
        GiftListCard(
            settings,
            subColor,
            textColor,
            showGiftPicker,
            isDark,
            onSettings,
            ctx,
            soundUri,
            soundNameText,
            displayName,
            timerText,
            enabled,
            rouletteItem,
            rouletteTrigger,
            rouletteShowOverlay,
            editingGift
        )
    }
}
