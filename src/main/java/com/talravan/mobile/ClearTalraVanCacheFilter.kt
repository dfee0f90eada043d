package com.talravan.mobile

import java.io.File

// Matches cached APKs and files left behind by the app or its updates
internal object ClearTalraVanCacheFilter : Function1<File, Boolean> {
    override fun invoke(file: File): Boolean {
        val n = file.name.lowercase()
        // Case-insensitive: any name containing either word anywhere matches.
        return n.endsWith(".apk") || n.contains("talravan") || n.contains("update")
    }
}
