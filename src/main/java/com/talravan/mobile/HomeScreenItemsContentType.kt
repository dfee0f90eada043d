package com.talravan.mobile

import com.talravan.mobile.data.ChatLine

internal class HomeScreenItemsContentType(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<ChatLine>,
) : (Int) -> Any? {
    /**
     * Maps a lazy-list index to that item's content type. An out-of-range index throws.
     */
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
