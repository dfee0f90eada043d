/*
 * Turns a per-voice content-type function into an index-based one by looking up items[index].
 */
package com.talravan.mobile

internal class VoicePickerItemContentType(
    private val contentType: (TtsVoiceInfo) -> Any?,
    private val items: List<TtsVoiceInfo>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
