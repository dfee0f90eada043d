/*
 * Renders a playback-and-timer control card for a lazy list item, headed by the runtime's last
 * event and followed by two buttons. The buttons only send an action to LiveForegroundService
 * through its start helper with the stored context. No state changes here: labels and colours
 * follow the playerPaused and timerPaused flags of the RuntimeState passed in.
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
 * Holds the colours, a runtime snapshot and a context, and is called like a composable through its
 * invoke operator.
 */
class HomeScreenCardItem(
    private val card: Color,
    private val text: Color,
    private val runtime: RuntimeState,
    private val sub: Color,
    private val context: Context
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        // The card colour goes to IosCard, and everything in the lambda becomes that card's
        // content.
        IosCard(card) {
            Text("재생 / 타이머 제어", color = text, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            Text(runtime.lastEvent, color = sub)
            Spacer(Modifier.height(12.dp))
            // Both buttons take weight 1f, so they split the row's width evenly at a fixed 48dp
            // height.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // The label is chosen by playerPaused, showing the start text when paused and the
                // pause text otherwise.
                Button(
                    onClick = { LiveForegroundService.start(context, LiveForegroundService.ACTION_TOGGLE_PLAYBACK) },
                    modifier = Modifier.weight(1f).height(48.dp),
                    shape = RoundedCornerShape(16.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = IosBlue)
                ) { Text(if (runtime.playerPaused) "노래 시작" else "노래 일시정지", color = Color.White) }
                // When timerPaused is true the button turns green with the start label, otherwise
                // orange with the pause label.
                Button(
                    onClick = { LiveForegroundService.start(context, LiveForegroundService.ACTION_TOGGLE_TIMER) },
                    modifier = Modifier.weight(1f).height(48.dp),
                    shape = RoundedCornerShape(16.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = if (runtime.timerPaused) IosGreen else IosOrange)
                ) { Text(if (runtime.timerPaused) "타이머 시작" else "타이머 일시정지", color = Color.White) }
            }
        }
    }
}
