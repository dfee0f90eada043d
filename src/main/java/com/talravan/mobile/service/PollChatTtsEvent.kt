/*
 * Takes the next queued chat event for TTS on the Default dispatcher, waiting up to 250 ms before
 * giving null.
 */
package com.talravan.mobile.service

import com.talravan.mobile.data.LiveEvent
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun LiveForegroundService.pollChatTtsEvent(): LiveEvent.Chat? =
    withContext(Dispatchers.Default) {
        chatTtsQueue.poll(250, TimeUnit.MILLISECONDS)
    }
