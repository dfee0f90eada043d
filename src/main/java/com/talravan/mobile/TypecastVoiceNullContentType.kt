package com.talravan.mobile

/**
 * Returns null for any item, so all rows share one content type.
 */
internal object TypecastVoiceNullContentType : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? {
        return null
    }
}
