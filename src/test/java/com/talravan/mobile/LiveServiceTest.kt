/*
 * Checks the foreground service's connection life cycle through LiveRuntime state and the stub
 * relay's counters. A connection starts either with ACTION_CONNECT or with the Home button. A Home
 * button only starts the service with an intent, so every click is followed by service.deliver().
 * Events pushed with TalraVanStubs are parsed into chats, league fields and errors. The stub
 * counts opened streams and disconnects, so the tests also check what reached the relay, including
 * reconnects after a dropped stream and the connect guards.
 */
package com.talravan.mobile

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.onFirst
import com.talravan.mobile.data.AppSettings
import com.talravan.mobile.data.SettingsRepository
import com.talravan.mobile.service.LiveForegroundService
import com.talravan.mobile.service.LiveRuntime
import com.talravan.stubs.TalraVanStubs
import java.net.ServerSocket
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The live service against the relay's stand-in, driven from the Home tab or by its actions. */
@RunWith(RobolectricTestRunner::class)
class LiveServiceTest {
    @get:Rule val compose = createComposeRule()
    private lateinit var repo: SettingsRepository
    private val service = ServiceDriver()
    private val state get() = LiveRuntime.state.value

    @Before fun setUp() {
        repo = freshAppState()
    }

    @After fun tearDown() = service.destroy()

    private fun connect(uniqueId: String, autoReconnect: Boolean = true) {
        repo.update(AppSettings(loginId = "host3", isLoggedIn = true, uniqueId = uniqueId, autoReconnect = autoReconnect))
        service.send(LiveForegroundService.ACTION_CONNECT)
        waitFor("connected") { state.status.contains("@$uniqueId") }
    }

    @Test fun connectFromHomeShowsConnectedAndChats() {
        repo.update(AppSettings(loginId = "host3", isLoggedIn = true, uniqueId = "host_chat"))
        compose.setMainContent(repo)
        compose.onNodeWithText("연결 시작").performClick()
        service.deliver()
        waitFor("connected") { state.connected }
        compose.onNodeWithText("연결 종료").assertIsDisplayed()
        // The stub counts exactly one stream opened for this id.
        assertEquals(1, TalraVanStubs.jussStreamsOpened("host_chat"))

        TalraVanStubs.sendJussEvent("host_chat", "chat", """{"nickname":"미나","uniqueId":"mina","comment":"안녕하세요","teamLevel":2}""")
        waitFor("chat") { state.recentChats.isNotEmpty() }
        // The chat's nickname reaches recentChats. single() also shows that the chat was added
        // only once.
        assertEquals("미나", state.recentChats.single().nickname)
        compose.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText("안녕하세요"))
        compose.onNodeWithText("안녕하세요").assertIsDisplayed()
        // The connect is also reported to the server's log under ANDROID_JUSS_CONNECTED, which is
        // polled rather than checked once.
        waitFor("remote log") { TalraVanStubs.loggedCount("ANDROID_JUSS_CONNECTED") > 0 }
    }

    @Test fun leagueEventFillsLeagueFieldsWithStarsClamped() {
        connect("host_league")
        TalraVanStubs.sendJussEvent(
            "host_league", "league",
            """{"display":"컷 1,200","leagueLabel":"B3","rankText":"12위","fragmentText":"2/3","neededText":"340",
               "hostRevenueDisplayText":"5.1K","currentStarCount":5,"totalStarCount":0,"hostNickname":"달라","updatedAt":0}""",
        )
        waitFor("league") { state.leagueRankText.isNotEmpty() }
        assertEquals("컷 1,200", state.leagueCutoffText)
        assertEquals("B3", state.leagueLabelText)
        assertEquals("2/3", state.leagueFragmentText)
        assertEquals("340", state.leagueNeededCoinsText)
        assertEquals("5.1K", state.hostRevenueDisplayText)
        // A current count of 5 and a total of 0 become 1 and 1.
        assertEquals(1 to 1, state.hostCurrentStarCount to state.hostTotalStarCount)
        // The event's updatedAt is 0. The test checks only that the stored time has the HH:MM:SS
        // shape.
        assertTrue(state.leagueCutoffUpdatedAt.matches(Regex("\\d\\d:\\d\\d:\\d\\d")))

        // streamEnd clears the league fields, ends the connection and names the event in
        // lastEvent.
        TalraVanStubs.sendJussEvent("host_league", "streamEnd", "{}")
        waitFor("league reset") { state.leagueRankText.isEmpty() }
        assertFalse(state.connected)
        assertEquals("JUSS streamEnd", state.lastEvent)
    }

    @Test fun droppedStreamWaitsThenReconnectsOnlyWithAutoReconnect() {
        connect("host_drop")
        TalraVanStubs.endJussStreams("host_drop")
        // "1/3" means this is the first of three reconnect attempts.
        waitFor("reconnect wait") { state.lastEvent.endsWith("1/3회 재연결 대기") }
        assertFalse(state.connected)
        // The reconnect opens a second stream for the same id.
        waitFor("second stream") { TalraVanStubs.jussStreamsOpened("host_drop") == 2 && state.connected }
        // The first service is destroyed before the case without auto-reconnect begins.
        service.destroy()

        connect("host_drop_once", autoReconnect = false)
        TalraVanStubs.endJussStreams("host_drop_once")
        waitFor("dropped") { !state.connected }
        // The test waits and then checks that no second stream was opened.
        Thread.sleep(2500)
        assertEquals(1, TalraVanStubs.jussStreamsOpened("host_drop_once"))
        // The gift list, fetched at connect, may report after the drop: lastEvent is not only the drop's.
        assertFalse(state.lastEvent.endsWith("재연결 대기"))
    }

    @Test fun disconnectFromHomeEndsTheRelaySideAndResets() {
        compose.setMainContent(repo)
        connect("host_end")
        compose.onNodeWithText("연결 종료").performClick()
        service.deliver()
        // The status reports one connection ended on the relay.
        waitFor("disconnect answer") { state.status == "서버 연결 종료 요청 완료: 1건" }
        assertEquals(1, TalraVanStubs.jussDisconnects("host_end"))
        assertFalse(state.connected || state.connecting)
        compose.onNodeWithText("연결 시작").assertIsDisplayed()

        // A second disconnect finds nothing left to end.
        service.send(LiveForegroundService.ACTION_DISCONNECT)
        waitFor("nothing to end") { state.status == "서버 연결 종료 대상 없음" }
    }

    @Test fun connectGuards() {
        // Once spaces and @ are trimmed the id is blank, so connecting asks for it instead.
        repo.update(AppSettings(loginId = "host3", isLoggedIn = true, uniqueId = " @ "))
        compose.setMainContent(repo)
        compose.onNodeWithText("연결 시작").performClick()
        service.deliver()
        compose.onNodeWithText("TikTok ID를 입력하세요").assertIsDisplayed()

        // A relay that takes the connection and never answers: the connect stays in progress, writing nothing more.
        ServerSocket(0).use { silent ->
            repo.update(repo.settings.value.copy(uniqueId = "host_busy", serverUrl = "http://127.0.0.1:${silent.localPort}"))
            service.send(LiveForegroundService.ACTION_CONNECT)
            // Accepting the socket and never answering keeps the first connect in progress.
            silent.accept().use {
                waitFor("connecting") { state.lastEvent == "JUSS/SSE 연결 중: @host_busy" }
                service.send(LiveForegroundService.ACTION_CONNECT)
                // No waitFor is used here: the rejection must already be in lastEvent when send
                // returns.
                assertEquals("이미 연결 시도 중입니다", state.lastEvent)
            }
        }
    }

    @Test fun failedConnectAndBadEventsReportErrors() {
        // The relay address points at the auth server, which answers the relay's path with 404.
        repo.update(AppSettings(uniqueId = "host_fail", serverUrl = "http://127.0.0.1:${TalraVanStubs.AUTH_PORT}"))
        service.send(LiveForegroundService.ACTION_CONNECT)
        waitFor("failure") { state.lastEvent == "JUSS/SSE 서버 연결 실패" }
        assertTrue(state.error!!.contains("HTTP 404"))
        // After the failure the service is neither connected nor running.
        assertFalse(state.connected || state.running)

        connect("host_bad")
        // Malformed JSON fails at the stream level.
        TalraVanStubs.sendJussEvent("host_bad", "chat", "{not json")
        waitFor("payload error") { state.error.orEmpty().startsWith("SSE 이벤트 파싱 실패") }
        // A chat without a comment fails when the event is parsed.
        TalraVanStubs.sendJussEvent("host_bad", "chat", """{"nickname":"no comment"}""")
        waitFor("parse error") { state.error.orEmpty().startsWith("이벤트 파싱 실패") }
        // An error event with an empty message falls back to a generic server-error text.
        TalraVanStubs.sendJussEvent("host_bad", "error", """{"message":""}""")
        waitFor("server error") { state.error == "JUSS 서버 오류" }
        assertTrue(state.recentChats.isEmpty())
        // None of the bad events adds a chat or drops the connection.
        assertTrue(state.connected)
    }

    @Test fun clearQueueFromHomeResetsTotals() {
        // The totals are seeded straight into LiveRuntime, with no service or relay involved.
        LiveRuntime.set(state.copy(totalGifts = 5, queueSize = 2, currentSoundName = "drum"))
        repo.update(AppSettings(loginId = "host3", isLoggedIn = true))
        compose.setMainContent(repo)
        compose.onNodeWithText("큐 비우기").performClick()
        service.deliver()
        waitFor("cleared") { state.totalGifts == 0 }
        // Clearing resets the queue size and the current sound as well as the totals.
        assertEquals(0 to "", state.queueSize to state.currentSoundName)
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("누적 선물/대기열 초기화"))
        compose.onNodeWithText("누적 선물/대기열 초기화").assertIsDisplayed()
    }
}
