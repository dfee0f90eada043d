package com.talravan.mobile

/**
 * Visible only in this file; sample and preview URLs default to empty.
 */
private data class TypecastVoiceInfo(
    val voiceId: String,
    val label: String,
    val language: String,
    val gender: String,
    val sampleUrl: String = "",
    val previewUrl: String = "",
)
