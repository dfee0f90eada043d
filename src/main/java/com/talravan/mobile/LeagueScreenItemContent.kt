/*
 * Item content callback for a lazy ranking list: the index selects an entry from items, which
 * LeagueRankRow renders with the theme flag and colors passed through unchanged.
 */
package com.talravan.mobile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal class LeagueScreenItemContent(
    private val items: List<LeagueRankItem>,
    private val isDark: Boolean,
    private val text: Color,
    private val sub: Color
) {
    /**
     * An index outside items.indices throws IndexOutOfBoundsException.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) = LeagueRankRow(items[i], isDark, text, sub)
}
