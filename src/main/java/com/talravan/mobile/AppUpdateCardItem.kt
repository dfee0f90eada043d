/*
 * Shows an update card with the current version, a manual update check, two cache-clearing buttons
 * and their status lines. The check button passes checkingUpdate and updateMessage to
 * CheckUpdateClick. When checkingUpdate becomes true, the LaunchedEffect below runs UpdateChecker
 * on the IO dispatcher. It then stores the result in updateInfo, writes a message and resets the
 * flag. Each cache button puts its result text in cacheMessage, which shows in green under the
 * buttons.
 */
package com.talravan.mobile

import android.content.Context
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun LazyItemScope.AppUpdateCardItem(
    card: Color,
    text: Color,
    sub: Color,
    checkingUpdate: MutableState<Boolean>,
    updateMessage: MutableState<String>,
    context: Context,
    cacheMessage: MutableState<String>,
    updateInfo: MutableState<UpdateInfo?>,
) {
IosCard(card) {
Text(
  "앱 업데이트",
  color = text,
  fontSize = 20.sp,
  fontWeight = FontWeight.Bold
)

Text(
  "현재 버전 v${BuildConfig.VERSION_NAME}",
  color = sub
)

Text(
  "앱 버전이 바뀌면 임시 캐시는 자동으로 정리됩니다. 로그인/선물/음원 설정은 유지됩니다.",
  color = sub,
  fontSize = 12.sp
)

Spacer(Modifier.height(10.dp))

Button(
  onClick = CheckUpdateClick(checkingUpdate, updateMessage),
  modifier = Modifier
    .fillMaxWidth()
    .height(48.dp),
  shape = RoundedCornerShape(16.dp),
  colors = ButtonDefaults.buttonColors(containerColor = IosBlue)
) {
  // The label reads as in progress for as long as the effect below keeps checkingUpdate true.
  Text(if (checkingUpdate.value) "확인 중..." else "수동 업데이트 확인")
}

Spacer(Modifier.height(8.dp))

OutlinedButton(
  onClick = {
    cacheMessage.value = clearOldTempCache(context)
  },
  modifier = Modifier
    .fillMaxWidth()
    .height(44.dp),
  shape = RoundedCornerShape(16.dp)
) {
  Text("오래된 임시 캐시 정리")
}

Spacer(Modifier.height(8.dp))

OutlinedButton(
  onClick = CacheClearClick(context, cacheMessage),
  modifier = Modifier
    .fillMaxWidth()
    .height(44.dp),
  shape = RoundedCornerShape(16.dp)
) {
  Text("캐시 전체 삭제")
}

// A blank message hides both the text and its spacer, so an empty string means no row.
if (updateMessage.value.isNotBlank()) {
  Spacer(Modifier.height(8.dp))
  Text(updateMessage.value, color = sub, fontSize = 13.sp)
}

if (cacheMessage.value.isNotBlank()) {
  Spacer(Modifier.height(6.dp))
  Text(cacheMessage.value, color = IosGreen, fontSize = 13.sp)
}

// The effect restarts on every change of the flag. Resetting it to false relaunches the effect,
// but the if guard makes that run do nothing.
LaunchedEffect(checkingUpdate.value) {
if (checkingUpdate.value) {
  try {
    val latest = withContext(Dispatchers.IO) {
      UpdateChecker.checkForUpdate(BuildConfig.VERSION_CODE)
    }
    updateInfo.value = latest
    // A null result means no newer version. A forced update gets its own message, and otherwise
    // latestVersion is shown.
    updateMessage.value = when {
      latest == null -> "새 버전이 없습니다."
      latest.forceUpdate -> "필수 업데이트가 있습니다."
      else -> "새 버전이 있습니다: v${latest.latestVersion}"
    }
  } catch (e: Exception) {
    // On failure updateInfo keeps its previous value and only the message changes.
    updateMessage.value = "업데이트 확인에 실패했습니다."
  } finally {
    // Clearing the flag in every outcome restores the label and lets another check start.
    checkingUpdate.value = false
  }
}
}
}
}
