/*
 * Composable button label that reads the shared checkingUpdate flag. It shows in-progress text
 * while the flag is true and recomposes whenever the flag changes.
 */
package com.talravan.mobile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

internal class UpdateButtonLabel(
    private val checkingUpdate: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(button: RowScope) {
    Text(
        if (checkingUpdate.value) "확인 중..." else "업데이트 확인",
        color = Color.White,
        fontWeight = FontWeight.Bold,
    )
    }
}
