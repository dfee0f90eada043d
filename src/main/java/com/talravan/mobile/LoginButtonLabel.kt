/*
 * Login button content drawn bold in white, reading "로그인 중..." while isLoadingState is true and
 * "LOGIN" otherwise.
 */
package com.talravan.mobile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

internal class LoginButtonLabel(private val isLoadingState: MutableState<Boolean>) {
    /**
     * Because the state is read inside this composable, the label recomposes whenever the loading
     * flag changes.
     */
    @Composable
    operator fun invoke(scope: RowScope) = Text(
        if (isLoadingState.value) "로그인 중..." else "LOGIN",
        color = Color.White,
        fontWeight = FontWeight.Bold
    )
}
