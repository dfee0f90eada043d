package com.talravan.mobile

internal class TypecastVoiceItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * An index outside items throws before contentType is ever called.
     */
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
