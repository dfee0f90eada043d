/*
 * Reports in lastEvent that a repeated gift event was skipped, giving its label and count; other
 * state is untouched.
 */
package com.talravan.mobile.service

import com.talravan.mobile.data.RuntimeState

internal class DuplicateGiftIgnoredUpdate(
    private val giftName: String,
    private val incomingCount: Int,
    private val giftId: String,
) : (RuntimeState) -> RuntimeState {
    override fun invoke(current: RuntimeState): RuntimeState {
        // A blank gift name falls back to the ID, so an empty name with count 3 reads as the ID
        // followed by x3.
        val label = giftName.ifBlank { giftId }
        return current.copy(
            lastEvent = "중복 선물 무시: $label x$incomingCount",
        )
    }
}
