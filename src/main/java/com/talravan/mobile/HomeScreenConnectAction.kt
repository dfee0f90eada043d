package com.talravan.mobile

import android.content.Context
import com.talravan.mobile.data.RuntimeState
import com.talravan.mobile.service.LiveForegroundService

// 현재 연결 상태에 따라 서비스에 연결 또는 연결 해제를 요청
internal fun homeScreenConnectAction(runtime: RuntimeState, context: Context): () -> Unit = {
    if (runtime.connected) {
        // Reads connected at click time from the runtime captured when this lambda was built.
        LiveForegroundService.start(context, LiveForegroundService.ACTION_DISCONNECT)
    } else {
        LiveForegroundService.start(context, LiveForegroundService.ACTION_CONNECT)
    }
}
