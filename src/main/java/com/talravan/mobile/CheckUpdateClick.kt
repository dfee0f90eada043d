/*
 * Click handler that raises the checking flag and shows a progress message, which lets
 * checkForUpdateAction proceed.
 */
package com.talravan.mobile

import androidx.compose.runtime.MutableState

internal class CheckUpdateClick(
    private val checkingUpdate: MutableState<Boolean>,
    private val updateMessage: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        checkingUpdate.value = true
        updateMessage.value = "업데이트 확인 중..."
    }
}
