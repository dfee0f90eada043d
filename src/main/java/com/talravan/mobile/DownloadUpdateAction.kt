/*
 * Click handler that starts the download for info, then clears updateInfo unless the update is
 * forced.
 */
package com.talravan.mobile

import android.content.Context

import androidx.compose.runtime.MutableState

class DownloadUpdateAction(private val context: Context, private val info: UpdateInfo, private val updateInfo: MutableState<UpdateInfo?>) : () -> Unit {

        override fun invoke() {
            downloadUpdateWithManager(context, info)
            if (!info.forceUpdate) {
                updateInfo.value = null
            }
        }
    }
