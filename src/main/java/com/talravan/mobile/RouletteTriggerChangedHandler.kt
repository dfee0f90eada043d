/*
 * Stores the new roulette trigger flag; turning it on clears the roulette item flag, while turning
 * it off leaves that flag alone.
 */
package com.talravan.mobile

import androidx.compose.runtime.MutableState

internal class RouletteTriggerChangedHandler(
    private val rouletteTrigger: MutableState<Boolean>,
    private val rouletteItem: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        rouletteTrigger.value = it
        // Roulette trigger and roulette item exclude each other.
        if (it) rouletteItem.value = false
    }
}
