/*
 * Drives LiveForegroundService through ServiceDriver against the TalraVanStubs relay, sends chat
 * events and checks what the TextToSpeech shadow spoke. It also checks the rate, language, voice
 * and volume used, and the Typecast audio written to the cache. Each test connects with chosen
 * settings and fires the engine's init callback by hand. It then polls with waitFor, because the
 * service handles events off the test thread.
 */
package com.talravan.mobile

import android.app.Application
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.speech.tts.Voice
import androidx.test.core.app.ApplicationProvider
import com.talravan.mobile.data.AppSettings
import com.talravan.mobile.data.GiftRule
import com.talravan.mobile.data.SettingsRepository
import com.talravan.mobile.service.LiveForegroundService
import com.talravan.mobile.service.LiveRuntime
import com.talravan.stubs.TalraVanStubs
import java.io.File
import java.util.Locale
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.util.ReflectionHelpers

/** Chats from the relay stand-in read aloud: the phone's TextToSpeech with the TTS settings, Typecast while it is on. */
@RunWith(RobolectricTestRunner::class)
class ChatTtsTest {
    private lateinit var repo: SettingsRepository
    private val service = ServiceDriver()
    private val state get() = LiveRuntime.state.value
    private val context get() = ApplicationProvider.getApplicationContext<Application>()
    /**
     * The most recently created engine. The properties below assume it is the service's.
     */
    private val tts get() = ShadowTextToSpeech.getLastTextToSpeechInstance()
    private val spoken get() = shadowOf(tts).spokenTextList
    /**
     * Read by reflection from the engine's private parameter bundle, where the rate is an int
     * percentage: 1.5f reads as 150.
     */
    private val rate get() = ReflectionHelpers.getField<Bundle>(tts, "mParams").getInt(TextToSpeech.Engine.KEY_PARAM_RATE)
    /**
     * null when no file or more than one file matches. The tests treat its disappearance as the
     * end of playback.
     */
    private val typecastFile get() = context.cacheDir.listFiles().orEmpty().singleOrNull { it.name.startsWith("typecast-chat-") }

    @Before fun setUp() {
        repo = freshAppState()
        // Every media item reports a 3000 ms duration, so the MediaPlayer shadow can prepare and
        // play Typecast files.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3000, 0) }
    }

    @After fun tearDown() = service.destroy()

    /** The service connected to the relay stand-in for host_tts with these settings, its TextToSpeech engine up. */
    private fun connect(settings: AppSettings) {
        // uniqueId host_tts matches the id that chat() sends events to.
        repo.update(settings.copy(loginId = "host3", isLoggedIn = true, uniqueId = "host_tts"))
        service.send(LiveForegroundService.ACTION_CONNECT)
        waitFor("connected") { state.connected }
        // Reports success to the service's init listener.
        shadowOf(tts).onInitListener.onInit(TextToSpeech.SUCCESS)
    }

    private fun chat(comment: String, teamLevel: Int = 0) =
        TalraVanStubs.sendJussEvent("host_tts", "chat", JSONObject().put("nickname", "미나").put("comment", comment).put("teamLevel", teamLevel).toString())

    /** The settings of now, with another rate, which shows when the service has them. */
    private fun updateAndWait(settings: AppSettings) {
        repo.update(settings)
        // The rate is the visible sign that the service has the new settings, so callers change
        // ttsRate along with the fields they care about. For example, 0.8f is awaited as 80.
        waitFor("settings applied") { rate == (settings.ttsRate * 100).toInt() }
    }

    @Test fun chatIsSpokenWithTheTtsSettings() {
        ShadowTextToSpeech.addVoice(Voice("ko-KR-voice-b", Locale.KOREA, Voice.QUALITY_HIGH, Voice.LATENCY_NORMAL, false, emptySet()))
        // A Korean voice with an en-US language checks that the language and the voice are applied
        // separately.
        connect(AppSettings(ttsRate = 1.5f, ttsLanguage = "en-US", ttsVoiceName = "ko-KR-voice-b", ttsVolume = 0.4f))
        chat("안녕하세요")
        waitFor("spoken") { spoken == listOf("안녕하세요") }
        assertEquals(150, rate)
        assertEquals(Locale.US, shadowOf(tts).currentLanguage)
        assertEquals("ko-KR-voice-b", shadowOf(tts).currentVoice.name)
        // The volume travels in the params of the last speak call.
        assertEquals(0.4f, ShadowTextToSpeech.getLastParams()!!.getFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME))

        updateAndWait(repo.settings.value.copy(ttsRate = 0.8f, ttsVolume = 0.9f))
        chat("반가워요")
        waitFor("spoken again") { spoken == listOf("안녕하세요", "반가워요") }
        assertEquals(0.9f, ShadowTextToSpeech.getLastParams()!!.getFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME))
    }

    /**
     * The level-1 chat is below the minimum of 3 and is dropped. The emoji-only chat is dropped.
     * The mixed chat loses its emoji and doubled spaces, so "좋아요 😀👍🏻 최고" becomes "좋아요 최고". The
     * roulette result is read despite these filters.
     */
    @Test fun teamLevelAndEmojiFiltersLeaveTheRouletteResult() {
        val drum = File(context.cacheDir, "drum.wav").apply { writeBytes(ByteArray(64)) }.path
        connect(
            AppSettings(
                chatTtsMinTeamLevel = 3, excludeEmojiFromTts = true, rouletteOverlayEnabled = false,
                giftRules = listOf(GiftRule("Rose", drum, displayName = "장미", rouletteItem = true)),
            )
        )
        chat("낮은 레벨", teamLevel = 1)
        chat("좋아요 😀👍🏻 최고", teamLevel = 5)
        chat("🎉🎉", teamLevel = 5)
        // Waits for the chat first so the roulette result is spoken second.
        waitFor("spoken") { spoken.isNotEmpty() }
        service.send(LiveForegroundService.ACTION_MANUAL_ROULETTE)
        waitFor("roulette read") { spoken.size == 2 }
        assertEquals(listOf("좋아요 최고", "휠룰렛 결과 장미"), spoken)
    }

    /**
     * Random voice with the female and ko filters leaves only tc-f-ko. Both reads use it even
     * though typecastVoiceId is tc-m-ko.
     */
    @Test fun typecastAudioComesFromTheServerOrTheApiWithARandomFilteredVoice() {
        TalraVanStubs.addTypecastVoice("tc-m-ko", "민준", "ko-KR", "male")
        TalraVanStubs.addTypecastVoice("tc-f-en", "Emma", "en-US", "female")
        TalraVanStubs.addTypecastVoice("tc-f-ko", "하나", "ko-KR", "female")
        connect(
            AppSettings(
                loginCode = "CODE1", typecastTtsEnabled = true, typecastVoiceId = "tc-m-ko",
                typecastRandomVoice = true, typecastGender = "female", typecastLanguage = "ko",
            )
        )
        chat("안녕하세요")
        waitFor("typecast audio") { typecastFile != null }
        // "안녕하세요" is 5 characters, so the stub's audio is 5 × TYPECAST_MS_PER_CHAR long. "직접 받아요"
        // below counts its space, which makes 6.
        assertEquals(TalraVanStubs.wav(5 * TalraVanStubs.TYPECAST_MS_PER_CHAR).size.toLong(), typecastFile!!.length())
        assertEquals("Typecast TTS 재생", state.lastEvent)
        playUntil("played") { typecastFile == null }

        // With an API key set, the second chat takes the API route named in the test title.
        TalraVanStubs.typecastApiKey = "key-1"
        chat("직접 받아요")
        waitFor("typecast api audio") { typecastFile != null }
        assertEquals(TalraVanStubs.wav(6 * TalraVanStubs.TYPECAST_MS_PER_CHAR).size.toLong(), typecastFile!!.length())
        playUntil("played") { typecastFile == null }
        assertEquals(listOf("tc-f-ko", "tc-f-ko"), TalraVanStubs.typecastReads)
        // No chat reached the phone engine while Typecast audio played.
        assertEquals(emptyList<String>(), spoken)
    }

    @Test fun refusedCodeRefreshAndEmptyTypecastAnswerFallBackToAndroidTts() {
        TalraVanStubs.addTypecastVoice("tc-m-ko", "민준", "ko-KR", "male")
        // Counted before connecting, because the log count can already hold entries from earlier
        // tests.
        val refusals = TalraVanStubs.loggedCount("ANDROID_TYPECAST_CODE_REPAIR_DENIED")
        connect(AppSettings(typecastTtsEnabled = true, typecastVoiceId = "tc-m-ko"))
        // Without a loginCode the Typecast read is refused, so the chat falls back to the phone
        // engine and the refusal is logged.
        chat("코드 없음")
        waitFor("spoken") { spoken == listOf("코드 없음") }
        waitFor("refusal logged") { TalraVanStubs.loggedCount("ANDROID_TYPECAST_CODE_REPAIR_DENIED") == refusals + 1 }

        // tc-gone is not among the stub voices, so Typecast returns no audio and the chat falls
        // back again. ttsRate changes only so updateAndWait can see the update.
        updateAndWait(repo.settings.value.copy(loginCode = "CODE1", typecastVoiceId = "tc-gone", ttsRate = 1.2f))
        chat("빈 응답")
        waitFor("spoken") { spoken == listOf("코드 없음", "빈 응답") }
        assertEquals(emptyList<String>(), TalraVanStubs.typecastReads)
    }
}
