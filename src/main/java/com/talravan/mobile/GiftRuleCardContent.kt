/*
 * Draws the gift sound rule card body into a column: a title, a short description, a button that
 * opens the gift picker, and an outlined button that starts one manual roulette spin, followed by
 * a note. The picker button only sets shared state to true, while the roulette button sends an
 * action to the live foreground service. Colors, the picker flag and the context come in through
 * the constructor, so the caller owns that state.
 */
package com.talravan.mobile

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class GiftRuleCardContent(
    private val text: Color,
    private val sub: Color,
    private val showGiftPicker: MutableState<Boolean>,
    private val context: Context,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Text(
            text = "선물 사운드 규칙",
            color = text,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
        )
        Text(
            text = "선물을 추가해서 로컬 음원 또는 음원 사이트 사운드를 연결합니다.",
            color = sub,
        )
        Spacer(Modifier.height(12.dp))
        // Remembered so the same callback instance survives recompositions; the roulette action
        // below is rebuilt on each pass instead.
        val openGiftPicker = remember { ShowGiftPickerAction(showGiftPicker) }
        // Shared by both buttons so their corners match.
        val cornerRadius = 16.dp
        Button(
            onClick = openGiftPicker,
            modifier = Modifier.fillMaxWidth().height(52.dp),
            shape = RoundedCornerShape(cornerRadius),
            colors = ButtonDefaults.buttonColors(containerColor = IosBlue),
        ) {
            Text("선물 추가")
        }
        Spacer(Modifier.height(8.dp))
        OutlinedButton(
            onClick = StartManualRouletteAction(context),
            modifier = Modifier.fillMaxWidth().height(48.dp),
            shape = RoundedCornerShape(cornerRadius),
        ) {
            Text("1회 룰렛 돌리기")
        }
        Spacer(Modifier.height(8.dp))
        // Explains that a manual spin picks one wheel roulette entry and appends it after the
        // current play queue.
        Text(
            text = "수동 시작은 휠룰렛 항목 중 하나를 뽑아 현재 재생 큐 뒤에 추가합니다.",
            color = sub,
            fontSize = 12.sp,
        )
    }
}
