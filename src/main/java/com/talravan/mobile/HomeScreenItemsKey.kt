package com.talravan.mobile

import com.talravan.mobile.data.ChatLine

internal class HomeScreenItemsKey(
    private val key: Function1<Any?, Any?>,
    private val items: List<ChatLine>,
) : Function1<Any?, Any?> {
    /**
     * Maps a lazy-list index to the key of the item there. A non-number index or out-of-range
     * index throws.
     */
    override fun invoke(index: Any?): Any? {
        val idx: Int = (index as Number).toInt()
        return key(items[idx])
    }
}
