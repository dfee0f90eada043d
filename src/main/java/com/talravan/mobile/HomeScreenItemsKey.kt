package com.talravan.mobile

import com.talravan.mobile.data.ChatLine

internal class HomeScreenItemsKey(
    private val key: Function1<Any?, Any?>,
    private val items: List<ChatLine>,
) : (Int) -> Any? {
    /**
     * Maps a lazy-list index to the key of the item there. An out-of-range index throws.
     */
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
