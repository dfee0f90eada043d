/*
 * Wraps removal of the roulette overlay from the service in a run call.
 */
package com.talravan.mobile.service

internal class RouletteRemoveAction(
    private val service: LiveForegroundService
) {
    fun run() {
        service.removeRouletteOverlay()
    }
}
