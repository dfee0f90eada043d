/*
 * Sets only the status text, for the case where there is no server connection to close; every
 * other field is kept.
 */
package com.talravan.mobile.service

import com.talravan.mobile.data.RuntimeState

object JussDisconnectClearState : (RuntimeState) -> RuntimeState {

    override fun invoke(state: RuntimeState): RuntimeState {
        return state.copy(
            status = "서버 연결 종료 대상 없음"
        )
    }
}
