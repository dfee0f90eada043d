/*
 * Callback that writes the given index into the shared tab state.
 */
package com.talravan.mobile

import androidx.compose.runtime.MutableState

internal class TabSelectAction(private val tab: MutableState<Int>) : Function1<Int, Unit> {
    override fun invoke(i: Int) {
        tab.value = i
    }
}
