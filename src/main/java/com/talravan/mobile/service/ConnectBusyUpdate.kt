/*
 * Leaves the state unchanged except for a lastEvent notice that a connection attempt is already
 * running.
 */
package com.talravan.mobile.service

import com.talravan.mobile.data.RuntimeState

internal object ConnectBusyUpdate : (RuntimeState) -> RuntimeState {
    override fun invoke(current: RuntimeState): RuntimeState {
        return current.copy(lastEvent = "이미 연결 시도 중입니다")
    }
}
