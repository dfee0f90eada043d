package com.talravan.mobile

/**
 * Ignores the result, so granted and denied lead to the same outcome.
 */
private object PermissionResultCallback : kotlin.jvm.functions.Function1<Boolean, kotlin.Unit> {
    override fun invoke(p1: Boolean) {
    }
}
