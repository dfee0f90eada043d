/*
 * Turns a per-voice key function into an index-based one by looking up items[index].
 */
package com.talravan.mobile

internal class VoicePickerItemKey(
    private val key: (TtsVoiceInfo) -> Any,
    private val items: List<TtsVoiceInfo>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key.invoke(items[index])
}
