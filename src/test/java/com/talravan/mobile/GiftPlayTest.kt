/*
 * Checks that gifts arriving on the relay's event stream become queued sounds and timers in
 * LiveRuntime state, and that the Home tab shows them. Each test stores settings in the repository
 * and then starts the service, either with ACTION_CONNECT or with a PlayRuleAction followed by
 * deliver(). It then pushes events through TalraVanStubs and polls LiveRuntime.state with waitFor.
 * Every sound has a fixed three-second length, so durations, queue counts and play counts can be
 * predicted. playUntil moves playback on until the queue finishes.
 */
package com.talravan.mobile

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.text.TextLayoutResult
import androidx.test.core.app.ApplicationProvider
import com.talravan.mobile.data.AppSettings
import com.talravan.mobile.data.GiftCatalogItem
import com.talravan.mobile.data.GiftRule
import com.talravan.mobile.data.SettingsRepository
import com.talravan.mobile.data.TalraVanServer
import com.talravan.mobile.service.LiveForegroundService
import com.talravan.mobile.service.LiveRuntime
import com.talravan.stubs.TalraVanStubs
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer

/** Gifts into sounds and timers: the live service with rules, the relay's stand-in and the Home tab. */
@RunWith(RobolectricTestRunner::class)
class GiftPlayTest {
    @get:Rule val compose = createComposeRule()
    private lateinit var repo: SettingsRepository
    private val service = ServiceDriver()
    /**
     * A getter, not a stored value: each assertion reads the latest LiveRuntime state instead of a
     * snapshot taken when the test class was built.
     */
    private val state get() = LiveRuntime.state.value
    private val context get() = ApplicationProvider.getApplicationContext<android.app.Application>()
    /**
     * Each read rewrites drum.wav in the cache and returns its path. The bytes are never decoded,
     * because the shadow player's length comes from the provider set in setUp.
     */
    private val drum get() = File(context.cacheDir, "drum.wav").apply { writeBytes(ByteArray(64)) }.path

    @Before fun setUp() {
        repo = freshAppState()
        // Robolectric decodes no audio: every sound it is handed lasts three seconds of its clock.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3000, 0) }
    }

    /**
     * Runs after every test, failing ones included, so the service is not left running into the
     * next test.
     */
    @After fun tearDown() = service.destroy()

    /**
     * The settings are written before ACTION_CONNECT is sent, so the connect sees this id and
     * these rules. The helper returns only once state.connected is true.
     */
    private fun connect(uniqueId: String, vararg rules: GiftRule) {
        repo.update(AppSettings(loginId = "host3", isLoggedIn = true, uniqueId = uniqueId, giftRules = rules.toList()))
        service.send(LiveForegroundService.ACTION_CONNECT)
        waitFor("connected") { state.connected }
    }

    /**
     * Pushes one "gift" event for the streamer uniqueId. diamond is fixed at 1, so the coins come
     * to 1 × count, and a count of 2 gives the 2 coins the first test expects.
     */
    private fun gift(uniqueId: String, name: String, count: Int = 1, giftId: String = "") =
        TalraVanStubs.sendJussEvent(uniqueId, "gift", """{"nickname":"미나","uniqueId":"mina","giftName":"$name","giftId":"$giftId","repeatCount":$count,"diamond":1}""")

    /** On a 360dp-wide phone, the playback card's value shows whole. */
    @Config(qualifiers = "w360dp-h740dp")
    @Test fun giftWithEnabledRulePlaysItsSoundAndTimerOnHome() {
        // The two-second timer is short enough to run out before both plays of the three-second
        // sound have finished.
        connect("gift_play", GiftRule("Rose", drum, soundTitle = "드럼", timerSeconds = 2))
        compose.setMainContent(repo)
        val layouts = mutableListOf<TextLayoutResult>()
        // The rule is named "Rose" and the gift "rose", so rule matching ignores case. A count of
        // 2 queues two plays: one is playing and one is waiting, which gives remainingQueueCount
        // 1.
        gift("gift_play", "rose", count = 2)
        waitFor("playing") { state.playbackDurationSec == 3 && state.timerRemainingSec > 0 }
        assertEquals(1, state.remainingQueueCount)
        // totalGifts counts the repeatCount rather than the event (2), and the coins are 2 × 1.
        assertEquals(2 to 2, state.totalGifts to state.totalGiftCoins)
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("드럼"))
        // The label is elapsed time over length; 00:03 comes from the 3000 ms that the media info
        // provider reports.
        compose.onNodeWithText("00:00 / 00:03").assertIsDisplayed()
            .performSemanticsAction(SemanticsActions.GetTextLayoutResult) { assertTrue(it(layouts)) }
        // single() requires exactly one layout from the semantics action. No visual overflow means
        // the whole label fits the card at 360dp.
        assertFalse(layouts.single().hasVisualOverflow)
        compose.onNodeWithText("선물 타이머").assertIsDisplayed()

        playUntil("queue done") { state.lastEvent == "재생 완료" }
        // Both plays are done, nothing waits, and the two-second timer has reached zero.
        assertEquals(listOf(2, 0, 0), listOf(state.audioPlayedCount, state.remainingQueueCount, state.timerRemainingSec))
        compose.onNodeWithText("재생 중인 음원 없음").assertIsDisplayed()
    }

    @Test fun duplicateDisabledAndUnknownGiftsQueueNothing() {
        // Rose is tied to giftId 5655, and Lion is disabled, so it should never play.
        connect("gift_skip", GiftRule("Rose", drum, giftId = "5655"), GiftRule("Lion", drum, enabled = false))
        // The gift's name differs from the rule's, but giftId 5655 matches, and the queue label
        // shows the rule's name.
        gift("gift_skip", "장미", giftId = "5655")
        waitFor("rose by giftId") { state.currentQueueLabel == "Rose" }
        // An identical second event is reported as a duplicate and queues nothing.
        gift("gift_skip", "장미", giftId = "5655")
        waitFor("duplicate") { state.lastEvent == "중복 선물 무시: 장미 x1" }
        gift("gift_skip", "Lion")
        gift("gift_skip", "Star")
        // There were four events, but only three are counted: the first Rose, Lion and Star. The
        // duplicate is not counted.
        waitFor("counted") { state.totalGiftEvents == 3 }
        assertEquals("선물: 미나 · Star x1 (규칙 없음)", state.lastEvent)
        // The matched Rose is already playing, and neither Lion nor Star queued anything.
        assertEquals(0, state.remainingQueueCount)
        playUntil("done") { state.lastEvent == "재생 완료" }
        assertEquals(1, state.audioPlayedCount)
    }

    @Test fun httpSoundIsDownloadedAndAFailedDownloadReportsItsCode() {
        TalraVanStubs.addSound("bell.wav", 500)
        // No login and no connect are needed: PlayRuleAction plays a rule on its own. Both sounds
        // are http addresses on the relay.
        repo.update(
            AppSettings(
                giftRules = listOf(
                    GiftRule("Bell", "${TalraVanServer.relayUrl}/sounds/bell.wav"),
                    GiftRule("Gone", "${TalraVanServer.relayUrl}/sounds/gone.wav"),
                )
            )
        )
        // Invoking the action starts the service with an intent, and deliver() hands that intent
        // to the service.
        PlayRuleAction(context, repo.settings.value.giftRules[0])()
        service.deliver()
        waitFor("downloaded and playing") { state.playbackDurationSec == 3 }
        // A downloaded sound is cached as exactly one file named with the gift-sound- prefix.
        val cached = context.cacheDir.listFiles()!!.single { it.name.startsWith("gift-sound-") }
        // The cached file's length must match what the server sends for bell.wav.
        assertEquals(44L + 4000, cached.length())

        PlayRuleAction(context, repo.settings.value.giftRules[1])()
        service.deliver()
        // A missing file surfaces the HTTP status in state.error.
        waitFor("failed download") { state.error == "음원 다운로드 실패: HTTP 404" }
        // The failed item still ends with the usual completion event, so the queue does not stall.
        waitFor("item done") { state.lastEvent == "재생 완료" }
    }

    @Test fun playRuleTakesOverNowAndTheQueueGoesOn() {
        connect("gift_now", GiftRule("Rose", drum, soundTitle = "드럼"), GiftRule("Bell", drum, soundTitle = "종"))
        // Two Roses are sent: one plays and one waits.
        gift("gift_now", "Rose", count = 2)
        waitFor("rose playing") { state.currentSoundName == "드럼" && state.playbackDurationSec == 3 }
        // Playing the Bell rule directly takes over from the Rose that is playing.
        PlayRuleAction(context, repo.settings.value.giftRules[1])()
        service.deliver()
        waitFor("bell now") { state.currentSoundName == "종" }
        // The waiting Rose is still queued, so the takeover does not consume the queue.
        assertEquals(1, state.remainingQueueCount)
        // When the Bell ends, the queued Rose plays.
        playUntil("second rose") { state.currentSoundName == "드럼" }
    }

    @Test fun homeTogglesPauseAndResumeTheSoundAndTheTimer() {
        // The 30-second timer outlasts the pause checks below, so it is still running throughout.
        connect("gift_toggle", GiftRule("Rose", drum, timerSeconds = 30))
        compose.setMainContent(repo)
        gift("gift_toggle", "Rose")
        waitFor("playing") { state.playbackDurationSec == 3 && state.timerRemainingSec > 0 }
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("노래 일시정지"))
        // A Home button only starts the service with an intent, so each click is followed by
        // deliver().
        compose.onNodeWithText("노래 일시정지").performClick()
        service.deliver()
        waitFor("paused") { state.playerPaused }
        compose.onNodeWithText("노래 시작").performClick()
        service.deliver()
        waitFor("resumed") { !state.playerPaused }

        compose.onNodeWithText("타이머 일시정지").performClick()
        service.deliver()
        compose.onNodeWithText("타이머 시작").assertIsDisplayed()
        val held = state.timerRemainingSec
        // Sleeping more than two seconds would lower a running timer, so an unchanged value shows
        // that it is paused.
        Thread.sleep(2200)
        assertEquals(held, state.timerRemainingSec)
        compose.onNodeWithText("타이머 시작").performClick()
        service.deliver()
        // Once resumed, the timer drops below the held value and is no longer paused.
        waitFor("timer runs again") { state.timerRemainingSec < held && !state.timerPaused }
    }

    @Test fun relayGiftListMergesIntoTheCatalogInOrder() {
        TalraVanStubs.setJussGifts(
            """[{"giftName":"rose","giftId":"1","diamond":1},{"giftName":"Lion","giftId":"2","diamond":29999},
                {"giftName":"Heart","giftId":"3","diamond":1},{"giftName":"Alpha","giftId":"4","diamond":0},
                {"giftName":"Zebra","giftId":"9","diamond":5}]""",
        )
        // Zebra is already stored under id 9 with no diamond value. Beta (id 7) exists only in the
        // stored catalog.
        repo.update(AppSettings(uniqueId = "gift_list", giftCatalog = listOf(GiftCatalogItem("Zebra", "9"), GiftCatalogItem("Beta", "7"))))
        service.send(LiveForegroundService.ACTION_CONNECT)
        // Merging five relay gifts with the stored list gives 6: Zebra merges by id and Beta is
        // kept.
        waitFor("merged") { state.lastEvent == "선물 리스트 갱신: 6개 · @gift_list" }
        val catalog = repo.settings.value.giftCatalog
        // In the expected order, the 1-diamond Heart and rose come first, by name ignoring case.
        // Zebra at 5 and Lion at 29999 follow, and zero-diamond Alpha and the stored-only Beta
        // come last.
        assertEquals(listOf("Heart", "rose", "Zebra", "Lion", "Alpha", "Beta"), catalog.map { it.giftName })
        // Zebra's diamond value comes from the relay list.
        assertTrue(catalog.first { it.giftId == "9" }.diamond == 5)
    }
}
