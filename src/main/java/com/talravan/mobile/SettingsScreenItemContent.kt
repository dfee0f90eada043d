/*
 * Renders one lazy-list item of the settings screen as an IosCard filled with
 * SettingsConnectionContent. Every constructor value except the card color is forwarded unchanged
 * and in constructor order, so a new value must be added both to the constructor and to that call.
 */
package com.talravan.mobile

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import com.talravan.mobile.data.AppSettings
import com.talravan.mobile.data.RuntimeState

internal class SettingsScreenItemContent(
    private val card: Color,
    private val text: Color,
    private val sub: Color,
    private val uniqueId: MutableState<String>,
    private val runtime: RuntimeState,
    private val onSettings: (AppSettings) -> Unit,
    private val settings: AppSettings,
    private val fixedServerUrl: String,
    private val context: Context,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // The card color styles only the container; the text and sub colors go down to the inner
        // content.
        IosCard(card) {
            SettingsConnectionContent(
                text,
                sub,
                uniqueId,
                runtime,
                onSettings,
                settings,
                fixedServerUrl,
                context
            )
        }
    }
}
