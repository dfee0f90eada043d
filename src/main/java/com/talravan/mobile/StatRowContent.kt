/*
 * Lays out two StatCard tiles side by side in a lazy list item. They show the current queue label
 * and the remaining queue count, both read from a RuntimeState.
 */
package com.talravan.mobile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.talravan.mobile.data.RuntimeState

/**
 * The three colors are passed unchanged to both tiles, so both tiles share one palette.
 */
internal class StatRowContent(
    private val runtime: RuntimeState,
    private val card: Color,
    private val text: Color,
    private val sub: Color
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // The 16dp horizontal padding applies to the whole row, and the 10dp gap sits only between
        // the two tiles.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            StatCard("현재 큐", runtime.currentQueueLabel, "현재 처리중", card, text, sub, Modifier.weight(1f))
            // Both tiles have weight 1f, so each takes half the width left after the padding and
            // gap. remainingQueueCount is shown through toString, so a count of 3 appears as "3".
            StatCard("남은 큐", runtime.remainingQueueCount.toString(), "대기 갯수", card, text, sub, Modifier.weight(1f))
        }
    }

}
