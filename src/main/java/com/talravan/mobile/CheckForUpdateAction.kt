/*
 * Runs an update check only when CheckUpdateClick has raised the flag. It lowers the flag after
 * the check, then publishes either an up-to-date message or the newer version's info.
 */
package com.talravan.mobile

import androidx.compose.runtime.MutableState

internal suspend fun checkForUpdateAction(
    checkingUpdate: MutableState<Boolean>,
    updateMessage: MutableState<String>,
    updateInfo: MutableState<UpdateInfo?>,
) {
    // Only runs while a check has been requested
    if (!checkingUpdate.value) return
    val info = checkForUpdate()
    checkingUpdate.value = false
    if (info == null) {
        updateMessage.value = "최신 버전입니다."
    } else {
        updateMessage.value = "새 버전 v" + info.latestVersion + " 사용 가능"
        updateInfo.value = info
    }
}
