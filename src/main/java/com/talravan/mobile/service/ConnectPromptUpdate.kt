/*
 * Sets only the error field, asking for a TikTok ID, and leaves all other state as it was.
 */
package com.talravan.mobile.service

import com.talravan.mobile.data.RuntimeState

internal object ConnectPromptUpdate : (RuntimeState) -> RuntimeState {
    override fun invoke(current: RuntimeState): RuntimeState {
        return current.copy(error = "TikTok ID를 입력하세요")
    }
}
