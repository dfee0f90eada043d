/*
 * Renders one dashboard card for a lazy list item from a RuntimeState: a title, a connect button,
 * a queue-clearing button and an optional error line. Everything shown is read from the runtime
 * field while composing, and the class holds no mutable state of its own. A tap on the first
 * button runs the handler built by homeScreenConnectAction. A tap on the second starts
 * LiveForegroundService with the clear-queue action.
 */
package com.talravan.mobile

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talravan.mobile.data.RuntimeState
import com.talravan.mobile.service.LiveForegroundService

/**
 * All four fields are read-only, so the card's look and its actions depend only on the values
 * passed in here.
 */
internal class HomeItemContent(
    private val card: Color,
    private val text: Color,
    private val runtime: RuntimeState,
    private val context: Context
) {
    /**
     * As an invoke operator, an instance can be called like a composable function inside a list
     * item block.
     */
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        IosCard(card) {
            Text("LIVE 대시보드", color = text, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(12.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // Disabling the button while a connection attempt is in progress keeps it from
                // being tapped again until that attempt ends. While it is disabled, Material3
                // draws it in the disabled container color rather than the red or blue chosen
                // here.
                Button(
                    onClick = homeScreenConnectAction(runtime, context),
                    modifier = Modifier.weight(1f).height(48.dp),
                    enabled = !runtime.connecting,
                    shape = RoundedCornerShape(16.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = if (runtime.connected) IosRed else IosBlue)
                ) {
                    // Connecting is checked first, so connecting=true together with connected=true
                    // still shows the first label.
                    Text(
                        if (runtime.connecting) "연결 시도 중" else if (runtime.connected) "연결 종료" else "연결 시작",
                        color = Color.White,
                        fontWeight = FontWeight.Bold
                    )
                }
                // This button has no enabled condition, so it can be tapped whether or not a
                // connection exists.
                OutlinedButton(
                    onClick = { LiveForegroundService.start(context, LiveForegroundService.ACTION_CLEAR_QUEUE) },
                    modifier = Modifier.weight(1f).height(48.dp),
                    shape = RoundedCornerShape(16.dp),
                    content = { Text("큐 비우기") }
                )
            }
            // isNullOrBlank skips both the spacer and the text when the error is null, empty or
            // only whitespace, so no empty gap is left.
            if (!runtime.error.isNullOrBlank()) {
                Spacer(Modifier.height(8.dp))
                // The empty-string fallback only gives Text a non-null value.
                Text(runtime.error ?: "", color = IosRed, fontSize = 13.sp)
            }
        }
    }

}
