package com.talravan.mobile

import com.talravan.mobile.data.ChatLine

internal class HomeScreenItemsContentType(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<ChatLine>,
) : Function1<Any?, Any?> {
    /**
     * Maps a lazy-list index to that item's content type. A non-number or out-of-range index
     * throws.
     */
    override fun invoke(index: Any?): Any? {
        val idx: Int = (index as Number).toInt()
        return contentType(items[idx])
    }
}
