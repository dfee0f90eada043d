/*
 * Records a failed sound download as an error that carries the throwable's message; no other field
 * changes.
 */
package com.talravan.mobile.service

import com.talravan.mobile.data.RuntimeState

internal class DownloadFailedUpdate(
    private val e: Throwable,
) : (RuntimeState) -> RuntimeState {
    override fun invoke(current: RuntimeState): RuntimeState {
        return current.copy(error = "음원 다운로드 실패: ${e.message}")
    }
}
