/*
 * Composable label for the preview button: white bold text showing a playing label while
 * typecastPreviewPlaying is true and a test-play label otherwise, recomposing whenever that state
 * changes.
 */
package com.talravan.mobile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

internal class TypecastPreviewButtonLabel(
    private val typecastPreviewPlaying: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(button: RowScope) {
        Text(text = if (typecastPreviewPlaying.value) "재생 중" else "테스트 재생", color = Color.White, fontWeight = FontWeight.Bold)
    }
}
