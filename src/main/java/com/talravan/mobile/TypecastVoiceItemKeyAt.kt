package com.talravan.mobile

private class TypecastVoiceItemKeyAt(
    private val key: kotlin.jvm.functions.Function1<Any?, Any?>,
    private val items: List<Any?>,
) : kotlin.jvm.functions.Function1<Int, Any?> {
    /**
     * An index outside items throws before key is ever called.
     */
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
