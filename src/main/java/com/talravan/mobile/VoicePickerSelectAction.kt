/*
 * Binds one voice to the selection callback as a no-argument action that passes that voice on.
 */
package com.talravan.mobile

internal class VoicePickerSelectAction(
    private val onSelect: (TtsVoiceInfo) -> Unit,
    private val voice: TtsVoiceInfo,
) : () -> Unit {
    override fun invoke() {
        onSelect.invoke(voice)
    }
}
