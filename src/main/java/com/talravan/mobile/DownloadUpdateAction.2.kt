package com.talravan.mobile

import android.content.Context

/**
 * Captures context and update info; the download starts only when invoked.
 */
private class DownloadUpdateAction(
    private val context: Context,
    private val info: UpdateInfo,
) : kotlin.jvm.functions.Function0<kotlin.Unit> {
    override fun invoke() {
        downloadUpdateWithManager(context, info)
    }
}
