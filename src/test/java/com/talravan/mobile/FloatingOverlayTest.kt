/*
 * Checks the floating window that LiveForegroundService adds through WindowManager.
 * ShadowWindowManagerImpl lists the added views, and buttons are found by content description.
 * Tests change settings through SettingsRepository or send service actions, then poll with
 * waitFor. Icons are compared by the resource id their drawable was created from. Button clicks
 * are checked through the service intents they start.
 */
package com.talravan.mobile

import android.app.Application
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.talravan.mobile.data.AppSettings
import com.talravan.mobile.data.GiftRule
import com.talravan.mobile.data.SettingsRepository
import com.talravan.mobile.service.LiveForegroundService
import com.talravan.mobile.service.LiveRuntime
import com.talravan.stubs.TalraVanStubs
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl

/** The floating window over other apps: the panel of shortcut buttons and the host-info strip, following settings and state. */
@RunWith(RobolectricTestRunner::class)
class FloatingOverlayTest {
    private lateinit var repo: SettingsRepository
    private val service = ServiceDriver()
    private val state get() = LiveRuntime.state.value
    private val context get() = ApplicationProvider.getApplicationContext<Application>()
    private val windowManager get() = context.getSystemService(WindowManager::class.java)
    /** The floating window, told from the others by its exit button. */
    private val floating get() = Shadow.extract<ShadowWindowManagerImpl>(windowManager).views.singleOrNull { byLabel(it, "종료") != null }

    /**
     * Returns the first view whose content description contains the label, or null.
     */
    private fun byLabel(root: View, label: String): View? =
        arrayListOf<View>().also { root.findViewsWithText(it, label, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION) }.firstOrNull()

    /**
     * The cast fails if the label matches a view that is not an ImageButton, so the drag handle is
     * looked up with byLabel instead.
     */
    private fun button(label: String) = byLabel(floating!!, label) as ImageButton
    private fun icon(label: String) = shadowOf(button(label).drawable).createdFromResId
    /**
     * nextStartedService removes each intent it returns, so a call yields only the actions started
     * since the last call, in order. The sequence stops at the first null.
     */
    private fun sent() = generateSequence { shadowOf(context).nextStartedService?.action }.toList()

    @Before fun setUp() {
        repo = freshAppState()
        // Overlay permission is granted here. The permission test revokes it itself.
        ShadowSettings.setCanDrawOverlays(true)
        repo.update(AppSettings(loginId = "host3", isLoggedIn = true, uniqueId = "host_float"))
    }

    @After fun tearDown() = service.destroy()

    /**
     * The panel appears from app start alone, with no explicit refresh. The connect icon then
     * tracks connecting and disconnecting, and a disconnect also reaches the relay.
     */
    @Test fun appStartShowsPanelWhoseIconsFollowTheConnection() {
        ActivityScenario.launch(MainActivity::class.java).close()
        service.deliver()
        waitFor("panel") { floating != null }
        assertEquals(R.drawable.ic_overlay_connect_off, icon("연결"))
        assertEquals(R.drawable.ic_overlay_music_off, icon("재생/일시정지"))

        button("연결").performClick()
        service.deliver()
        waitFor("connected icon") { state.connected && icon("연결") == R.drawable.ic_overlay_connect_on }
        button("연결").performClick()
        service.deliver()
        waitFor("disconnected icon") { !state.connected && icon("연결") == R.drawable.ic_overlay_connect_off }
        waitFor("relay asked to end its side") { TalraVanStubs.jussDisconnects("host_float") == 1 }
    }

    @Test fun panelButtonsSendTheServiceActionsAndHideHidesIt() {
        service.send(LiveForegroundService.ACTION_REFRESH_OVERLAY)
        waitFor("panel") { floating != null }
        // The buttons start service intents instead of acting directly, so sent() sees one action
        // per click, in click order.
        listOf("타이머", "재생/일시정지", "대기열 비우기", "1회 룰렛", "종료").forEach { button(it).performClick() }
        assertEquals(
            listOf("TOGGLE_TIMER", "TOGGLE_PLAYBACK", "CLEAR_QUEUE", "MANUAL_ROULETTE", "EXIT").map { "com.talravan.mobile.$it" },
            sent(),
        )

        button("숨기기").performClick()
        assertNull(floating)
        service.send(LiveForegroundService.ACTION_REFRESH_OVERLAY)
        // A refresh alone does not bring a hidden panel back.
        assertNull("a hidden panel stays hidden", floating)
        repo.update(repo.settings.value.copy(floatingMenuEnabled = false))
        // Waiting until the service sees the off value means the on value that follows is a real
        // change.
        waitFor("menu off seen") { service.instance?.settings?.floatingMenuEnabled == false }
        repo.update(repo.settings.value.copy(floatingMenuEnabled = true))
        waitFor("shown again when the menu is turned on") { floating != null }
    }

    @Test fun soundAndTimerButtonsShowAndHoldWhatPlays() {
        // A 3000 ms duration is why playbackDurationSec reads 3.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3000, 0) }
        val drum = File(context.cacheDir, "drum.wav").apply { writeBytes(ByteArray(64)) }.path
        repo.update(repo.settings.value.copy(giftRules = listOf(GiftRule("Rose", drum, timerSeconds = 30))))
        service.send(LiveForegroundService.ACTION_REFRESH_OVERLAY)
        assertEquals(R.drawable.ic_overlay_timer_start, icon("타이머"))
        // Plays the Rose rule, which starts its 30-second timer along with the sound.
        LiveForegroundService.startPlayRule(context, "", "Rose")
        service.deliver()
        waitFor("playing") { state.playbackDurationSec == 3 && state.timerRemainingSec > 0 && icon("재생/일시정지") == R.drawable.ic_overlay_play }
        button("재생/일시정지").performClick()
        button("타이머").performClick()
        service.deliver()
        // After pausing, the play/pause button shows the pause icon and the timer shows its pause
        // icon, and both paused flags are true.
        waitFor("held") { icon("재생/일시정지") == R.drawable.ic_overlay_pause && icon("타이머") == R.drawable.ic_overlay_timer_pause }
        assertEquals(true to true, state.playerPaused to state.timerPaused)
    }

    @Test fun hostInfoStripShowsTheLeagueTexts() {
        // With the menu off only one window exists. Its first child is the info strip and its
        // second is the panel, which stays GONE.
        repo.update(repo.settings.value.copy(floatingMenuEnabled = false))
        service.send(LiveForegroundService.ACTION_CONNECT)
        waitFor("connected") { state.connected }
        service.send(LiveForegroundService.ACTION_REFRESH_OVERLAY)
        val root = Shadow.extract<ShadowWindowManagerImpl>(windowManager).views.single() as LinearLayout
        val (strip, panel) = (root.getChildAt(0) as LinearLayout) to root.getChildAt(1)
        fun texts() = (0 until 4).map { (strip.getChildAt(it) as TextView).text.toString() }
        assertEquals(View.GONE, panel.visibility)
        // Each slot shows "-" until a league event arrives. The revenue slot is prefixed.
        assertEquals(listOf("-", "-", "-", "수익 -"), texts())

        TalraVanStubs.sendJussEvent(
            "host_float", "league",
            """{"rankText":"12위","fragmentText":"2/3","neededText":"340","hostRevenueText":"1500","hostRevenueDisplayText":"1,500"}""",
        )
        waitFor("host info") { texts()[0] == "12위" }
        // The revenue slot takes hostRevenueDisplayText "1,500", not hostRevenueText.
        assertEquals(listOf("12위", "2/3", "340", "수익 1,500"), texts())
        assertEquals(View.VISIBLE, strip.visibility)
    }

    @Test fun floatingOffOrNoPermissionRemovesTheWindow() {
        service.send(LiveForegroundService.ACTION_REFRESH_OVERLAY)
        waitFor("panel") { floating != null }
        repo.update(repo.settings.value.copy(floatingEnabled = false))
        waitFor("removed when floating is off") { floating == null }
        repo.update(repo.settings.value.copy(floatingEnabled = true))
        waitFor("back when floating is on") { floating != null }
        ShadowSettings.setCanDrawOverlays(false)
        service.send(LiveForegroundService.ACTION_REFRESH_OVERLAY)
        // Without overlay permission, a refresh removes the window at once, with no wait needed.
        assertNull(floating)
    }

    @Test fun draggedPanelStaysThroughStateChangesAndRefreshPutsItBack() {
        service.send(LiveForegroundService.ACTION_REFRESH_OVERLAY)
        waitFor("panel") { floating != null }
        fun position() = (floating!!.layoutParams as WindowManager.LayoutParams).let { it.x to it.y }
        val home = position()
        val handle = byLabel(floating!!, "이동")!!
        val now = SystemClock.uptimeMillis()
        // DOWN at (10,10) and MOVE to (110,210) drag by (100,200), and the window's x,y shift by
        // the same amount.
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 110f, 210f, 0))
        val moved = position()
        assertEquals(home.first + 100 to home.second + 200, moved)

        // A state change redraws the icons but keeps the dragged position.
        LiveRuntime.update { it.copy(connected = true) }
        waitFor("state handled") { icon("연결") == R.drawable.ic_overlay_connect_on }
        assertEquals(moved, position())
        // A refresh puts the panel back at its original position.
        service.send(LiveForegroundService.ACTION_REFRESH_OVERLAY)
        val back = position()
        assertEquals(home, back)
        assertNotEquals(moved, back)
    }
}
