/*
 * Exercises the roulette end to end. Gift rules go into the settings, ServiceDriver drives the
 * service, and outcomes are read from LiveRuntime's shared state and from the overlay windows that
 * Robolectric's window manager holds. A spin starts in one of three ways: the Gift tab's button, a
 * trigger gift relayed as a server-sent event, or the manual-roulette action with the overlay off.
 * Every wait goes through waitFor, which idles the main looper between polls. tearDown destroys
 * the service so that no instance outlives a test.
 */
package com.talravan.mobile

import android.app.Application
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import com.talravan.mobile.data.AppSettings
import com.talravan.mobile.data.GiftRule
import com.talravan.mobile.data.SettingsRepository
import com.talravan.mobile.service.LiveForegroundService
import com.talravan.mobile.service.LiveRuntime
import com.talravan.mobile.service.RouletteWheelView
import com.talravan.stubs.TalraVanStubs
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl

/** The roulette: the Gift tab's one-shot spin and trigger gifts, the wheel over other apps, the result queued. */
@RunWith(RobolectricTestRunner::class)
class RouletteTest {
    @get:Rule val compose = createComposeRule()
    private lateinit var repo: SettingsRepository
    private val service = ServiceDriver()
    /**
     * Read on every access, because LiveRuntime's state is replaced as the service works and a
     * stored copy would go stale.
     */
    private val state get() = LiveRuntime.state.value
    private val context get() = ApplicationProvider.getApplicationContext<Application>()
    /** The roulette overlays among the windows (the test's activity has one too). */
    private val overlays get() = Shadow.extract<ShadowWindowManagerImpl>(context.getSystemService(WindowManager::class.java)).views
        .filter { (it as? ViewGroup)?.getChildAt(1) is RouletteWheelView }
    /**
     * Each read rewrites a 64-byte file in the cache and returns its path, so every rule built by
     * rules points at a file that exists.
     */
    private val drum get() = File(context.cacheDir, "drum.wav").apply { writeBytes(ByteArray(64)) }.path
    /** Two roulette items, one disabled item and a plain rule: only the first two may be drawn. */
    private val rules get() = listOf(
        GiftRule("Rose", drum, displayName = "장미", rouletteItem = true),
        GiftRule("Lion", drum, displayName = "사자", rouletteItem = true),
        GiftRule("Hat", drum, displayName = "모자", rouletteItem = true, enabled = false),
        GiftRule("Cap", drum, displayName = "캡"),
    )

    @Before fun setUp() {
        repo = freshAppState()
        // Every sound the media player shadow opens reports 3000 ms, so a plain rule plays for 3
        // seconds; the first test checks this as playbackDurationSec == 3.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3000, 0) }
        // Makes the shadow report the draw-over-other-apps permission as granted.
        ShadowSettings.setCanDrawOverlays(true)
    }

    @After fun tearDown() = service.destroy()


    /**
     * Cap is started first and must be playing before the spin, so the test can show the winner
     * queues behind what already plays instead of cutting in.
     */
    @Test fun manualSpinShowsTheWheelLandingOnOneItemAndQueuesItAfterWhatPlays() {
        repo.update(AppSettings(loginId = "host3", isLoggedIn = true, giftRules = rules))
        LiveForegroundService.startPlayRule(context, "", "Cap")
        // deliver hands the queued start intent to the service, creating the one instance that
        // later intents also reach.
        service.deliver()
        waitFor("plain rule playing") { state.currentQueueLabel == "캡" && state.playbackDurationSec == 3 }
        compose.setMainContent(repo)
        compose.onNodeWithText("선물").performClick()
        compose.onNodeWithText("1회 룰렛 돌리기").performScrollTo().performClick()
        // Hands the spin intent from the Gift tab's button to the same service instance that is
        // playing Cap.
        service.deliver()

        waitFor("wheel shown") { overlays.isNotEmpty() }
        val overlay = overlays.single() as ViewGroup
        // The overlay's children are, in order, the title text, the wheel and the text of the
        // selected item.
        val (title, wheel, selected) = Triple(overlay.getChildAt(0) as TextView, overlay.getChildAt(1) as RouletteWheelView, overlay.getChildAt(2) as TextView)
        waitFor("spinning") { title.text == "룰렛 회전 중" }
        // Given up to 8 seconds, because the wheel animates before it stops on the result.
        waitFor("result", 8_000) { title.text == "당첨" }
        // Stripping the prefix leaves the item's display name; the name's position among the two
        // drawable items, for example index 1 for 사자, must equal the wheel's selected index.
        val winner = selected.text.removePrefix("🎉 ").toString()
        assertEquals(listOf("장미", "사자").indexOf(winner), wheel.selectedIndex)
        // indexAt maps the final rotation over 2 segments back to an index, which must match the
        // one selected.
        assertEquals("the wheel stops with the winner under the pointer", wheel.selectedIndex, RouletteWheelView.indexAt(wheel.rotationDegrees, 2))
        waitFor("result recorded") { state.gameWinner == winner }
        assertEquals(winner, state.rouletteResult)
        // When the result is shown, Cap is still playing and the winner is the single item waiting
        // after it.
        assertEquals("캡" to 1, state.currentQueueLabel to state.remainingQueueCount)

        waitFor("overlay removed", 8_000) { overlays.isEmpty() }
        // playUntil moves Robolectric's clock 500 ms per poll, so Cap's 3-second sound ends and
        // the queue moves on to the winner.
        playUntil("winner plays after the plain rule") { state.currentQueueLabel == winner }
    }

    @Test fun triggerGiftSpinsInsteadOfPlayingItself() {
        // uniqueId must match the ID that sendJussEvent targets below, or the event reaches no
        // open stream.
        repo.update(AppSettings(loginId = "host3", isLoggedIn = true, uniqueId = "wheel", giftRules = rules + GiftRule("Star", drum, displayName = "별", rouletteTrigger = true)))
        service.send(LiveForegroundService.ACTION_CONNECT)
        // sendJussEvent reaches only streams already open, so the connection must be up before the
        // gift is sent.
        waitFor("connected") { state.connected }
        TalraVanStubs.sendJussEvent("wheel", "gift", """{"nickname":"미나","uniqueId":"mina","giftName":"Star","repeatCount":1,"diamond":5}""")

        waitFor("wheel shown") { overlays.isNotEmpty() }
        waitFor("winner plays", 8_000) { state.gameWinner.isNotEmpty() && state.currentQueueLabel == state.gameWinner }
        // Only the two enabled roulette items may win; the disabled Hat and the plain Cap never
        // may.
        assertTrue(state.gameWinner in listOf("장미", "사자"))
        waitFor("overlay removed", 8_000) { overlays.isEmpty() }
    }

    @Test fun withTheOverlayOffTheResultIsAtOnceAndWithoutItemsTheSpinReports() {
        repo.update(AppSettings(loginId = "host3", isLoggedIn = true, rouletteOverlayEnabled = false, giftRules = rules))
        service.send(LiveForegroundService.ACTION_MANUAL_ROULETTE)
        // With rouletteOverlayEnabled false no wheel is shown, so the winner appears without the
        // 8-second waits used in the other tests.
        waitFor("result without the wheel") { state.gameWinner.isNotEmpty() }
        assertTrue(overlays.isEmpty())

        // The winner is cleared by hand so the final assertion can show that the second spin set
        // none.
        LiveRuntime.set(state.copy(gameWinner = ""))
        // Removes exactly Rose and Lion; Hat stays because it is disabled, and Cap stays because
        // it is not a roulette item, so nothing is left to draw.
        repo.update(repo.settings.value.copy(giftRules = rules.filterNot { it.rouletteItem && it.enabled }))
        service.send(LiveForegroundService.ACTION_MANUAL_ROULETTE)
        // With nothing to draw, the spin reports through lastEvent's text instead of choosing a
        // winner.
        waitFor("no items reported") { state.lastEvent.startsWith("휠룰렛 항목이 없습니다") }
        assertEquals("", state.gameWinner)
    }
}
