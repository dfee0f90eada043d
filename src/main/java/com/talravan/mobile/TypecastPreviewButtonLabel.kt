package com.talravan.mobile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

private class TypecastPreviewButtonLabel(
    private val typecastPreviewPlaying: MutableState<Boolean>,
) : Function3<androidx.compose.foundation.layout.RowScope, Composer, Int, Unit> {
    override fun invoke(
        button: RowScope,
        composer: Composer,
        changed: Int,
    ) {
        // Skips rebuilding the label when nothing changed and the composer allows it.
        if ((changed and 0x51) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -2098675481,
                    changed,
                    -1,
                    "com.talravan.mobile.SettingsScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainActivity.kt:2745)"
                )
            }
            // The playing flag is read during composition, so the label switches between its
            // playing and test texts whenever that state changes.
            Text(text = if (typecastPreviewPlaying.value) "재생 중" else "테스트 재생", color = Color.White, fontWeight = FontWeight.Bold, composer = composer, changed = 196992)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
