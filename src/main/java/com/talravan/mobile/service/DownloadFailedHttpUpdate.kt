/*
 * Records a failed sound download as an error naming the HTTP status code of the given OkHttp
 * response; no other state field changes.
 */
package com.talravan.mobile.service

import com.talravan.mobile.data.RuntimeState

import okhttp3.Response

internal class DownloadFailedHttpUpdate(
    private val response: Response,
) : (RuntimeState) -> RuntimeState {
    override fun invoke(current: RuntimeState): RuntimeState {
        return current.copy(error = "음원 다운로드 실패: HTTP ${response.code}")
    }
}
