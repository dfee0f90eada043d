/*
 * Reports the chosen value through onSelected first, then closes the dropdown by setting expanded
 * to false.
 */
package com.talravan.mobile

import androidx.compose.runtime.MutableState

internal fun leagueDropdownOptionSelect(
    value: String,
    onSelected: (String) -> Unit,
    expanded: MutableState<Boolean>,
) {
    onSelected(value)
    expanded.value = false
}
