package com.talravan.mobile

/**
 * Sample and preview URLs default to empty.
 */
internal data class TypecastVoiceInfo(
    val voiceId: String,
    val label: String,
    val language: String,
    val gender: String,
    val sampleUrl: String = "",
    val previewUrl: String = "",
)
