/*
 * Singleton Boolean callback whose invoke ignores its argument and does nothing.
 */
package com.talravan.mobile

internal object PermissionResultCallback : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
    }
}
