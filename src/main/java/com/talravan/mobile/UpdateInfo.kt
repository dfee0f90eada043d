package com.talravan.mobile

/**
 * Visible only in this file; forceUpdate is false unless set.
 */
private data class UpdateInfo(
    val latestVersion: String,
    val versionCode: Int,
    val apkUrl: String,
    val releaseNotes: String,
    val forceUpdate: Boolean = false,
)
