/*
 * Reopens the editor for a gift that already has a rule. It rebuilds a GiftCatalogItem from the
 * rule's name, id, diamond count and image URL. That item goes to loadExistingOrDefault together
 * with the settings and every editor state holder.
 */
package com.talravan.mobile

import androidx.compose.runtime.MutableState
import com.talravan.mobile.data.AppSettings
import com.talravan.mobile.data.GiftCatalogItem
import com.talravan.mobile.data.GiftRule

/**
 * Unlike GiftSaveAction, this action also takes a rouletteShowOverlay holder.
 */
internal class LoadGiftRuleAction(
    private val rule: GiftRule,
    private val settings: AppSettings,
    private val soundUri: MutableState<String>,
    private val soundNameText: MutableState<String>,
    private val displayName: MutableState<String>,
    private val timerText: MutableState<String>,
    private val enabled: MutableState<Boolean>,
    private val rouletteItem: MutableState<Boolean>,
    private val rouletteTrigger: MutableState<Boolean>,
    private val rouletteShowOverlay: MutableState<Boolean>,
    private val editingGift: MutableState<GiftCatalogItem?>,
) : () -> Unit {
    override fun invoke() {
        // The rule itself is not passed on. Its other fields reach loadExistingOrDefault only
        // through settings, if at all.
        loadExistingOrDefault(
            settings = settings,
            soundUri = soundUri,
            soundNameText = soundNameText,
            displayName = displayName,
            timerText = timerText,
            enabled = enabled,
            rouletteItem = rouletteItem,
            rouletteTrigger = rouletteTrigger,
            rouletteShowOverlay = rouletteShowOverlay,
            editingGift = editingGift,
            gift = GiftCatalogItem(
                giftName = rule.giftName,
                giftId = rule.giftId,
                diamond = rule.diamond,
                imageUrl = rule.imageUrl,
            ),
        )
    }
}
