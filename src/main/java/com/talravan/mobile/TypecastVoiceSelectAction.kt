/*
 * Function object bound to one voice, so invoking it calls onSelect with that voice.
 */
package com.talravan.mobile

internal class TypecastVoiceSelectAction(
    private val onSelect: (TypecastVoiceInfo) -> Unit,
    private val voice: TypecastVoiceInfo,
) : () -> Unit {
    override fun invoke() {
        onSelect(voice)
    }
}
