/*
 * Lazy list item content that shows a fixed message padded by 8dp and drawn in the sub color; the
 * item scope is ignored.
 */
package com.talravan.mobile

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class LeagueScreenEmptyLabel(private val sub: Color) {
    @Composable
    operator fun invoke(scope: LazyItemScope) = Text("표시할 순위가 없습니다.", Modifier.padding(8.dp), color = sub)
}
