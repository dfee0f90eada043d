/*
 * Holds a voice's name, its display label and its locale tag as plain strings.
 */
package com.talravan.mobile

internal data class TtsVoiceInfo(val name: String, val label: String, val localeTag: String)
