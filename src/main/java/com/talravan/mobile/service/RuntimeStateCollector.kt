/*
 * On each RuntimeState emission, refreshes the service's overlay, floating icons and host-info
 * content on the main thread, without forcing the overlay to reposition.
 */
package com.talravan.mobile.service

import com.talravan.mobile.data.RuntimeState

import kotlinx.coroutines.flow.FlowCollector

internal class RuntimeStateCollector(
    private val service: LiveForegroundService
) : FlowCollector<RuntimeState> {
    override suspend fun emit(state: RuntimeState) {
        service.runOnMain {
            service.updateFloatingOverlay(forceReposition = false)
            service.updateFloatingIcons()
            service.updateHostInfoOverlayContent()
        }
    }
}
