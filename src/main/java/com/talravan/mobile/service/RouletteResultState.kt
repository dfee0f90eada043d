/*
 * Shows the roulette outcome. It turns the wheel to its final angle, highlights the winning slot,
 * and sets the title, winner and follow-up texts. Views the service does not currently hold are
 * skipped through safe calls.
 */
package com.talravan.mobile.service

internal class RouletteResultState(
    private val service: LiveForegroundService,
    private val targetDegrees: Float,
    private val selectedIndex: Int,
    private val selectedName: String
) {
    fun run() {
        service.rouletteWheelView?.setRotationDegrees(targetDegrees)
        service.rouletteWheelView?.setSelectedIndex(selectedIndex)
        service.rouletteOverlayTitleText?.text = "당첨"
        service.rouletteOverlaySelectedText?.text = "🎉 $selectedName"
        service.rouletteOverlayItemsText?.text = "선택된 항목의 음원/타이머를 실행합니다."
    }
}
