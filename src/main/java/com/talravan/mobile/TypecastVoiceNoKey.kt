package com.talravan.mobile

/**
 * Returns null for any item, so no per-item key is supplied.
 */
private object TypecastVoiceNoKey : kotlin.jvm.functions.Function1<Any?, Nothing?> {
    override fun invoke(p1: Any?): Nothing? {
        return null
    }
}
