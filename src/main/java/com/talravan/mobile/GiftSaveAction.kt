/*
 * Builds a GiftRule for one catalog gift from the editor's text fields and toggles. It puts that
 * rule into settings in place of any rule with the same gift name, then closes the editor. The
 * gift's id, diamond count and image URL come from the catalog item, and rouletteShowOverlay comes
 * from the settings' rouletteOverlayEnabled.
 */
package com.talravan.mobile

import androidx.compose.runtime.MutableState
import com.talravan.mobile.data.AppSettings
import com.talravan.mobile.data.GiftCatalogItem
import com.talravan.mobile.data.GiftRule

internal class GiftSaveAction(
    private val gift: GiftCatalogItem,
    private val settings: AppSettings,
    private val onSettings: (AppSettings) -> Unit,
    private val timerText: MutableState<String>,
    private val soundNameText: MutableState<String>,
    private val soundUri: MutableState<String>,
    private val displayName: MutableState<String>,
    private val enabled: MutableState<Boolean>,
    private val rouletteItem: MutableState<Boolean>,
    private val rouletteTrigger: MutableState<Boolean>,
    private val editingGift: MutableState<GiftCatalogItem?>,
) : () -> Unit {
    override fun invoke() {
        // An empty or non-numeric timer, such as "" or "5s", becomes 0 seconds.
        val seconds = timerText.value.toIntOrNull() ?: 0
        val nameText = soundNameText.value.trim()
        // If the typed name looks like a sound address, it serves as the URI and, through
        // friendlySoundName, as the title. Otherwise the stored soundUri is kept, and a blank name
        // falls back to a title derived from that URI.
        val newRule = gift.let { catalogGift ->
            GiftRule(
                giftName = catalogGift.giftName,
                soundUri = if (looksLikeSoundAddress(nameText)) nameText else soundUri.value.trim(),
                soundTitle = if (looksLikeSoundAddress(nameText)) {
                    friendlySoundName(nameText)
                } else nameText.ifBlank { friendlySoundName(soundUri.value.trim()) },
                displayName = displayName.value.trim(),
                enabled = enabled.value,
                giftId = catalogGift.giftId,
                diamond = catalogGift.diamond,
                imageUrl = catalogGift.imageUrl,
                timerSeconds = seconds,
                rouletteItem = rouletteItem.value,
                rouletteTrigger = rouletteTrigger.value,
                rouletteShowOverlay = settings.rouletteOverlayEnabled,
            )
        }

        // Replace any existing rule for this gift and keep the list sorted by name.
        onSettings(
            settings.copy(
                giftRules = (settings.giftRules.filterNot { rule ->
                    rule.giftName.equals(gift.giftName, ignoreCase = true)
                } + newRule).sortedWith(RuleNameComparator())
            )
        )
        // This runs after onSettings so the new settings are sent before the editing session for
        // this gift ends.
        editingGift.value = null
    }
}
