package com.talravan.mobile

internal class TypecastVoiceItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * An index outside items throws before key is ever called.
     */
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
