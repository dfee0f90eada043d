/*
 * Shows one spin step: it rotates the wheel to the given angle and sets waiting texts.
 */
package com.talravan.mobile.service

internal class RouletteSpinState(
    private val service: LiveForegroundService,
    private val rotation: Float,
    private val selectedIndex: Int,
    private val wheelSize: Int
) {
    fun run() {
        service.rouletteWheelView?.setRotationDegrees(rotation)
        service.rouletteOverlayTitleText?.text = "룰렛 회전 중"
        service.rouletteOverlaySelectedText?.text = "잠시만 기다려주세요"
        // The index is zero-based, so the counter adds one; index 2 on a wheel of 8 shows 3/8.
        service.rouletteOverlayItemsText?.text = "${selectedIndex + 1}/$wheelSize 후보 선택 중"
    }
}
