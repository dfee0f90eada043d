/*
 * Composable button label that reads "종료" when the update is forced and "닫기" otherwise; the row
 * scope argument is ignored.
 */
package com.talravan.mobile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class ExitButtonLabel(private val info: UpdateInfo) {
    @Composable
    operator fun invoke(scope: RowScope) = Text(if (info.forceUpdate) "종료" else "닫기")
}
