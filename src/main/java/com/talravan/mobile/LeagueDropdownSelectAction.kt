/*
 * Passes value to onSelected, then sets expanded to false so the dropdown closes.
 */
package com.talravan.mobile

import androidx.compose.runtime.MutableState

internal fun leagueDropdownSelectAction(
    value: String,
    onSelected: (String) -> Unit,
    expanded: MutableState<Boolean>,
) {
    onSelected(value)
    expanded.value = false
}
