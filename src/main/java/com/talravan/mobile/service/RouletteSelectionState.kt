/*
 * Writes a wheel roulette result into runtime state, putting selectedName in both the winner field
 * and the status line; other fields are kept.
 */
package com.talravan.mobile.service

import com.talravan.mobile.data.RuntimeState

class RouletteSelectionState(
    private val selectedName: String
) : (RuntimeState) -> RuntimeState {

    override fun invoke(state: RuntimeState): RuntimeState {
        return state.copy(
            gameMessage = "휠룰렛 선택 완료",
            gameWinner = selectedName,
            gameTitle = "휠룰렛 결과",
            status = "휠룰렛 선택: $selectedName"
        )
    }
}
