package com.talravan.mobile

/**
 * Holds no state, so one shared object serves every empty action.
 */
private object TalraVanAppNoOpAction : kotlin.jvm.functions.Function0<kotlin.Unit> {
    override fun invoke() {
    }
}
