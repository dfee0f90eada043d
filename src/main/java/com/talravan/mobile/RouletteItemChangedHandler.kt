package com.talravan.mobile

import androidx.compose.runtime.MutableState

internal class RouletteItemChangedHandler(
    private val rouletteItem: MutableState<Boolean>,
    private val rouletteTrigger: MutableState<Boolean>,
) : (Boolean) -> Unit {
    /**
     * Switching the item off leaves the trigger unchanged; only switching it on clears the
     * trigger.
     */
    override fun invoke(it: Boolean) {
        rouletteItem.value = it
        // Roulette item and roulette trigger exclude each other.
        if (it) rouletteTrigger.value = false
    }
}
