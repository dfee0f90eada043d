/*
 * Lazy list item that places the gift rule card content inside IosCard with the card color,
 * forwarding the text colors, the picker flag and the context.
 */
package com.talravan.mobile

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

internal class GiftRuleItemContent(
    private val card: Color,
    private val text: Color,
    private val sub: Color,
    private val showGiftPicker: MutableState<Boolean>,
    private val context: Context,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        IosCard(card) {
            // Builds a new content object on each composition and calls it with the card's column
            // scope as its argument.
            GiftRuleCardContent(text, sub, showGiftPicker, context)(this)
        }
    }
}
