package com.talravan.mobile

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.talravan.mobile.data.AppSettings
import com.talravan.mobile.data.RuntimeState

/**
 * Content of one lazy-list item on the settings screen: an IosCard whose body is the TikTok
 * collection card built from the values captured here.
 */
private class SettingsScreenItemContent(
    private val card: Long,
    private val text: Long,
    private val sub: Long,
    private val uniqueId: MutableState<String>,
    private val runtime: RuntimeState,
    private val onSettings: (AppSettings) -> Unit,
    private val settings: AppSettings,
    private val fixedServerUrl: String,
    private val context: Context,
) : Function3<androidx.compose.foundation.lazy.LazyItemScope, Composer, Int, Unit> {
    override fun invoke(
        item: LazyItemScope,
        composer: Composer,
        changed: Int,
    ) {
        // When the changed flags report nothing new and the composer allows skipping, the whole
        // group is skipped and the card is not rebuilt.
        if ((changed and 0x51) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // Trace start and end sit behind the same check so they always come in pairs.
            if (isTraceInProgress()) {
                traceEventStart(
                    -583701909,
                    changed,
                    -1,
                    "com.talravan.mobile.SettingsScreen.<anonymous>.<anonymous> (MainActivity.kt:2628)"
                )
            }
            // Every captured value except card goes into the inner card's lambda.
            IosCard(
                card,
                composableLambda(
                    composer,
                    -911514646,
                    true,
                    TikTokCollectionCard(
                        text,
                        sub,
                        uniqueId,
                        runtime,
                        onSettings,
                        settings,
                        fixedServerUrl,
                        context
                    )
                ),
                composer,
                48
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
