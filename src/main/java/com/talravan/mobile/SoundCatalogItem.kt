package com.talravan.mobile

/**
 * Pairs a display name with the URL of its sound; author and play count show when the site gives them.
 */
data class SoundCatalogItem(val name: String, val url: String, val author: String = "", val plays: Int = 0)
