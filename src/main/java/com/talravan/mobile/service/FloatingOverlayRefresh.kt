/*
 * Callable that refreshes the service's floating overlay, then its icons, then the host info
 * overlay content.
 */
package com.talravan.mobile.service

internal class FloatingOverlayRefresh(
    private val service: LiveForegroundService
) : () -> Unit {
    override fun invoke() {
        service.updateFloatingOverlay(true)
        service.updateFloatingIcons()
        service.updateHostInfoOverlayContent()
    }
}
