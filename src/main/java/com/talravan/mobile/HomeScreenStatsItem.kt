/*
 * Lays out two StatCards side by side in a padded row, each weighted 1f so they share the width
 * equally. The left card shows playback elapsed time against duration and the right shows timer
 * time remaining, both through formatTime. Each caption falls back to fixed placeholder text when
 * the runtime's name or label is blank.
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

class HomeScreenStatsItem(
    private val runtime: RuntimeState,
    private val card: Color,
    private val text: Color,
    private val sub: Color
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            StatCard(
                title = "재생곡 타이머",
                value = "${formatTime(runtime.playbackElapsedSec)} / ${formatTime(runtime.playbackDurationSec)}",
                caption = runtime.currentSoundName.ifBlank { "재생 중인 음원 없음" },
                card = card,
                text = text,
                sub = sub,
                modifier = Modifier.weight(1f)
            )
            StatCard(
                title = "선물 타이머",
                value = formatTime(runtime.timerRemainingSec),
                caption = runtime.timerLabel.ifBlank { "동작 중인 타이머 없음" },
                card = card,
                text = text,
                sub = sub,
                modifier = Modifier.weight(1f)
            )
        }
    }
}
