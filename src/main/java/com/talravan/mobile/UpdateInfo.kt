package com.talravan.mobile

/**
 * forceUpdate is false unless set.
 */
data class UpdateInfo(
    val latestVersion: String,
    val versionCode: Int,
    val apkUrl: String,
    val releaseNotes: String,
    val forceUpdate: Boolean = false,
)
