/*
 * Content-type function that returns null for any voice, giving every item the same type.
 */
package com.talravan.mobile

internal object VoicePickerNullContentType : (TtsVoiceInfo) -> Nothing? {
    override fun invoke(it: TtsVoiceInfo): Nothing? = null
}
