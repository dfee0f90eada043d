package com.talravan.mobile

/**
 * Returns null for any item, so no per-item key is supplied.
 */
internal object TypecastVoiceNoKey : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? {
        return null
    }
}
