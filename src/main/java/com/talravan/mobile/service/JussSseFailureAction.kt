/*
 * Records a failed JUSS SSE connection in runtime state from the collected error messages, then
 * updates the notification.
 */
package com.talravan.mobile.service

internal class JussSseFailureAction(
    private val service: LiveForegroundService,
    private val errors: List<String>
) {
    fun run() {
        LiveRuntime.update(JussSseFailureState(errors))
        service.updateNotification("JUSS/SSE 서버 연결 실패")
    }
}
