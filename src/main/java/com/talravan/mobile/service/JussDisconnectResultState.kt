/*
 * Builds the runtime status after server disconnect requests, from a shared success counter and
 * the collected failure messages.
 */
package com.talravan.mobile.service

import com.talravan.mobile.data.RuntimeState
import kotlin.jvm.internal.Ref

class JussDisconnectResultState(
    private val successCount: Ref.IntRef,
    private val failMessages: List<String>
) : (RuntimeState) -> RuntimeState {

    override fun invoke(state: RuntimeState): RuntimeState {
        // If any request succeeded, the status shows the count, for example "…: 2건" for two
        // successes; otherwise it shows a failure message.
        return state.copy(
            status = if (successCount.element > 0) {
                "서버 연결 종료 요청 완료: ${successCount.element}건"
            } else {
                "서버 연결 종료 요청 실패"
            },
            error = if (successCount.element == 0 && failMessages.isNotEmpty()) {
                failMessages.joinToString("\n").take(500)
            } else {
                state.error
            }
        )
    }
}
