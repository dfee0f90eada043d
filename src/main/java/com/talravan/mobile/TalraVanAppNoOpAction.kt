/*
 * Singleton no-argument function object whose invoke has an empty body.
 */
package com.talravan.mobile

private object TalraVanAppNoOpAction : () -> Unit {
    override fun invoke() {
    }
}
