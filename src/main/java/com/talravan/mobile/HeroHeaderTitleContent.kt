/*
 * Shows a bold one-line header title, falling back from the host nickname to uniqueId, then to a
 * fixed name.
 */
package com.talravan.mobile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.talravan.mobile.data.RuntimeState

@Composable
internal fun RowScope.HeroHeaderTitle(
    runtime: RuntimeState,
    textColor: Color,
    uniqueId: String
) {
    // ifBlank treats whitespace-only text as missing, so a hostNickname of "  " with uniqueId
    // "abc" shows "abc".
    Text(
        text = runtime.hostNickname.ifBlank { uniqueId.ifBlank { "TalraVan Mobile" } },
        color = textColor,
        fontSize = 20.sp,
        fontWeight = FontWeight.ExtraBold,
        maxLines = 1
    )
}
