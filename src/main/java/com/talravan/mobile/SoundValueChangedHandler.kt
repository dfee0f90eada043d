/*
 * Always stores the typed sound text, and copies it into the sound URI only when
 * looksLikeSoundAddress accepts it.
 */
package com.talravan.mobile

import androidx.compose.runtime.MutableState

internal class SoundValueChangedHandler(
    private val soundNameText: MutableState<String>,
    private val soundUri: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        soundNameText.value = it
        if (looksLikeSoundAddress(it)) soundUri.value = it
    }
}
