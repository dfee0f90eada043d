/*
 * Builds the pair SoundLibraryCollector takes: the last visible item index, or −1 when nothing is
 * laid out, and the current sound count.
 */
package com.talravan.mobile

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

class VisibleIndexAndCount(private val listState: LazyListState, private val sounds: MutableState<List<SoundCatalogItem>>) : () -> Pair<Int, Int> {

        override fun invoke(): Pair<Int, Int> {
            val lastVisibleIndex = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1

            return lastVisibleIndex to sounds.value.size
        }
    }
