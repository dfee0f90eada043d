/*
 * Records a successful JUSS SSE connection. It sets the status text, clears the error, stores the
 * account id and stream URL as the last event, and then updates the notification.
 */
package com.talravan.mobile.service

internal class JussSseConnectedAction(
    private val service: LiveForegroundService,
    private val uniqueId: String,
    private val baseUrl: String
) {
    fun run() {
        LiveRuntime.update { it.copy(status = "JUSS/SSE 연결됨", error = "", lastEvent = "@$uniqueId / $baseUrl/api/juss/stream") }
        service.updateNotification("@$uniqueId JUSS/SSE 연결됨")
    }
}
