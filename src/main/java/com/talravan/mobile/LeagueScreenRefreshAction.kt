/*
 * Increments refreshSeq by one, so each call produces a new state value; for example, 3 becomes 4.
 */
package com.talravan.mobile

import androidx.compose.runtime.MutableState

internal fun leagueScreenRefreshAction(refreshSeq: MutableState<Int>) {
    refreshSeq.value += 1
}
