/*
 * Effect cleanup that shuts down the TextToSpeech engine held in the shared reference.
 */
package com.talravan.mobile

import android.speech.tts.TextToSpeech

import androidx.compose.runtime.DisposableEffectResult

import kotlin.jvm.internal.Ref

class EngineDisposable(private val engine: Ref.ObjectRef<TextToSpeech>) : DisposableEffectResult {

        override fun dispose() {
            engine.element.shutdown()
        }
    }
