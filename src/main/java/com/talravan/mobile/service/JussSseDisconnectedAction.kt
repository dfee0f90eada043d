/*
 * Applies the disconnected reset to runtime state, then updates the notification to say
 * reconnection is pending.
 */
package com.talravan.mobile.service

internal class JussSseDisconnectedAction(
    private val service: LiveForegroundService
) {
    fun run() {
        LiveRuntime.update(JussSseDisconnectedReset)
        service.updateNotification("JUSS 연결 끊김 - 재연결 대기")
    }
}
