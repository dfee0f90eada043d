/*
 * Adapts MediaPlayer's prepared callback to playUriOnPrepared, passing along the state captured at
 * construction plus the prepared player.
 */
package com.talravan.mobile.service

import android.media.MediaPlayer

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CompletableDeferred

/**
 * The Ref holders are shared by reference, so writes made in playUriOnPrepared are visible to
 * whoever created this listener.
 */
private class PlayUriPreparedListener(
    val startedFlag: Ref.BooleanRef,
    val lastDurationSec: Ref.IntRef,
    val service: LiveForegroundService,
    val errorFlag: Ref.BooleanRef,
    val uri: String,
    val done: CompletableDeferred<Boolean>,
) : MediaPlayer.OnPreparedListener {
    override fun onPrepared(player: MediaPlayer) {
        playUriOnPrepared(
            startedFlag = startedFlag,
            lastDurationSec = lastDurationSec,
            service = service,
            errorFlag = errorFlag,
            uri = uri,
            done = done,
            player = player,
        )
    }
}
