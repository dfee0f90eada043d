/*
 * Button content whose label is the update text for a forced update and the download text
 * otherwise.
 */
package com.talravan.mobile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

class DownloadButtonLabel(private val info: UpdateInfo) {

        @Composable
        operator fun invoke(scope: RowScope) {
            Text(
                text = if (info.forceUpdate) "업데이트" else "다운로드"
)        }
    }
