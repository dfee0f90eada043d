/*
 * Turns text-to-speech callbacks for one utterance into a single Boolean result. The deferred
 * completes with true when that utterance finishes, and with false on error or stop. Callbacks for
 * other utterance ids are ignored, and the isCompleted check keeps only the first outcome.
 */
package com.talravan.mobile.service

import android.speech.tts.UtteranceProgressListener
import kotlinx.coroutines.CompletableDeferred

class ChatTtsProgressListener internal constructor(
    private val utteranceId: String,
    private val done: CompletableDeferred<Boolean>
) : UtteranceProgressListener() {
    /**
     * Start is ignored, because only ending callbacks settle the result.
     */
    override fun onStart(id: String?) = Unit

    override fun onDone(id: String?) {
        if (id == utteranceId && !done.isCompleted) done.complete(true)
    }

    @Deprecated("Deprecated in Java")
    override fun onError(id: String?) {
        if (id == utteranceId && !done.isCompleted) done.complete(false)
    }

    override fun onError(id: String?, errorCode: Int) {
        if (id == utteranceId && !done.isCompleted) done.complete(false)
    }

    override fun onStop(id: String?, interrupted: Boolean) {
        if (id == utteranceId && !done.isCompleted) done.complete(false)
    }
}
