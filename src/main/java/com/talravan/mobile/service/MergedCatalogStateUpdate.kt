/*
 * Reducer that sets lastEvent to the merged catalog's item count and the source label; the list
 * itself is not stored.
 */
package com.talravan.mobile.service

import com.talravan.mobile.data.GiftCatalogItem
import com.talravan.mobile.data.RuntimeState

internal class MergedCatalogStateUpdate(
    private val merged: List<GiftCatalogItem>,
    private val source: String,
) : (RuntimeState) -> RuntimeState {
    override fun invoke(state: RuntimeState): RuntimeState =
        state.copy(lastEvent = "선물 리스트 갱신: ${merged.size}개 · $source")
}
