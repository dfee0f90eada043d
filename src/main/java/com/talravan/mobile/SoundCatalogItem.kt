package com.talravan.mobile

/**
 * Pairs a display name with the URL of its sound.
 */
internal data class SoundCatalogItem(val name: String, val url: String)
