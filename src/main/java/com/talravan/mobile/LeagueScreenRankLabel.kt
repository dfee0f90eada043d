/*
 * Lazy list item content that draws the heading "랭킹" in bold 18sp, padded 4dp horizontally and
 * colored with the given text color; the item scope is ignored.
 */
package com.talravan.mobile

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class LeagueScreenRankLabel(private val text: Color) {
    @Composable
    operator fun invoke(scope: LazyItemScope) = Text("랭킹", Modifier.padding(horizontal = 4.dp), color = text, fontSize = 18.sp, fontWeight = FontWeight.Bold)
}
