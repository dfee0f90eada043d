/*
 * A state transform that sets a fixed playback-failure error message and copies every other field
 * unchanged.
 */
package com.talravan.mobile.service

import com.talravan.mobile.data.RuntimeState

internal object PlayableUriMissingState : (RuntimeState) -> RuntimeState {
    override fun invoke(state: RuntimeState): RuntimeState = state.copy(
        error = "음원 재생 실패: 음원 경로를 열 수 없습니다."
    )
}
