package com.talravan.mobile

/**
 * Binds one voice so each click passes its own entry to onSelect.
 */
private class TypecastVoiceSelectAction(
    private val onSelect: (TypecastVoiceInfo) -> kotlin.Unit,
    private val voice: TypecastVoiceInfo,
) : kotlin.jvm.functions.Function0<kotlin.Unit> {
    override fun invoke() {
        onSelect(voice)
    }
}
