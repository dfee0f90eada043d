package com.talravan.mobile.service

import android.speech.tts.TextToSpeech
import com.talravan.mobile.passes
import com.talravan.mobile.typecastVoicesOf
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject

private val emoji = Regex("[\\p{So}\\x{1F3FB}-\\x{1F3FF}\\x{200D}\\x{FE0F}\\x{20E3}]")
private val spaces = Regex("\\s+")

/**
 * The one chat reader: it takes the waiting chats in turn and reads each, with Typecast while it
 * is on and gives something to play, else with the phone's TextToSpeech.
 */
internal suspend fun LiveForegroundService.readChatsAloud() {
    var utterances = 0
    while (true) {
        val chat = pollChatTtsEvent() ?: continue
        val text = if (settings.excludeEmojiFromTts) chat.comment.replace(emoji, "").replace(spaces, " ").trim() else chat.comment
        if (text.isBlank()) continue
        if (settings.typecastTtsEnabled && speakWithTypecast(text)) continue
        speakWithAndroidTts(text, "chat-${++utterances}")
    }
}

/** Speaks text with the engine's voice and waits until it is spoken; false when it could not be. */
private suspend fun LiveForegroundService.speakWithAndroidTts(text: String, utteranceId: String): Boolean {
    val engine = tts?.takeIf { ttsReady } ?: return false
    val done = CompletableDeferred<Boolean>()
    engine.setOnUtteranceProgressListener(ChatTtsProgressListener(utteranceId, done))
    if (engine.speak(text, TextToSpeech.QUEUE_ADD, ttsParams, utteranceId) != TextToSpeech.SUCCESS) return false
    return withTimeoutOrNull(60_000L) { TtsDoneAwaiter(done)(this) } ?: false
}

/**
 * Reads text with Typecast: the chosen voice, or with the random voice one of the server's voices
 * that the filters let through. The server gives the audio, or the key to ask the Typecast API
 * for it. False when there is nothing to play.
 */
private suspend fun LiveForegroundService.speakWithTypecast(text: String): Boolean {
    val cid = settings.loginId.ifBlank { settings.uniqueId }
    return try {
        val code = settings.loginCode.ifBlank { refreshLoginCodeForTypecast(cid) }
        if (code.isBlank()) return false
        val voiceId = firstNonBlank(if (settings.typecastRandomVoice) randomTypecastVoice(cid, code) else "", settings.typecastVoiceId)
        val payload = JSONObject().put("cid", cid).put("code", code).put("text", text).put("voiceId", voiceId)
        val answer = postJsonToTypecastServer(payload, "/api/android/typecast/tts")
        val apiKey = readJsonString(answer, "apiKey", "api_key", "data.apiKey")
        val audio = if (apiKey.isBlank()) typecastAudioOf(answer) else generateDirectTypecastAudio(readJsonString(answer, "apiBaseUrl", "api_base_url"), text, voiceId, apiKey)
        playTypecastAudio(audio)
    } catch (error: Exception) {
        if (error is CancellationException) throw error
        remoteLog("ANDROID_TYPECAST_TTS_FAIL", error.message ?: error.javaClass.simpleName)
        false
    }
}

/** The id of a random voice among those the gender and language filters let through, or "" when none does. */
private suspend fun LiveForegroundService.randomTypecastVoice(cid: String, code: String): String {
    if (typecastVoices.isEmpty()) {
        typecastVoices = typecastVoicesOf(postJsonToTypecastServer(JSONObject().put("cid", cid).put("code", code), "/api/android/typecast/voices"))
    }
    return typecastVoices.filter { it.passes(settings.typecastGender, settings.typecastLanguage) }.randomOrNull()?.voiceId.orEmpty()
}
