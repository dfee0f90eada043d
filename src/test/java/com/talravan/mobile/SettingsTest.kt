/*
 * Checks that the Settings tab's controls write through to SettingsRepository and start the
 * services, activities and downloads they trigger. Each test composes a fresh logged-in main
 * screen and opens the tab. Helpers find controls by text in the scrolling list: scrollTo brings a
 * labelled node into view, switchOf finds a row's switch through the semantics tree, and
 * waitForText waits for text that appears only after a network answer from the servers
 * TalraVanStubs runs. The Typecast, update and cache tests first seed those servers, the media
 * player shadow or the cache directories, then compare what the screen reports with the expected
 * counts and sizes.
 */
package com.talravan.mobile

import android.app.Application
import android.app.DownloadManager
import android.os.Environment
import android.speech.tts.TextToSpeech
import android.speech.tts.Voice
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onParent
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.hasSetTextAction
import androidx.test.core.app.ApplicationProvider
import com.talravan.mobile.data.AppSettings
import com.talravan.mobile.data.SettingsRepository
import com.talravan.stubs.TalraVanStubs
import java.io.File
import java.util.Locale
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDownloadManager
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.util.ReflectionHelpers

/** The Settings tab, behind the login. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @get:Rule val compose = createComposeRule()
    private lateinit var repo: SettingsRepository
    private val context get() = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Read afresh on each access, so every assertion sees what the last click wrote.
     */
    private val settings get() = repo.settings.value

    @Before fun setUp() {
        repo = freshAppState()
    }

    /**
     * Any settings passed in are kept, but the login fields are overwritten, so every test opens
     * the tab logged in; they are written before setMainContent composes.
     */
    private fun openSettings(loggedIn: AppSettings = AppSettings()) {
        repo.update(loggedIn.copy(loginId = "host3", isLoggedIn = true))
        compose.setMainContent(repo)
        compose.onNodeWithText("설정").performClick()
    }

    private fun scrollTo(text: String): SemanticsNodeInteraction {
        // Only the first scrollable node is searched, so text inside another scrolling list would
        // not be reached.
        compose.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText(text))
        return compose.onNodeWithText(text)
    }

    /**
     * Polls the semantics tree for up to 10 seconds, for text that appears only once a network
     * answer arrives.
     */
    private fun waitForText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /** The switch in the row titled [title]: the first one after that title. */
    private fun switchOf(title: String): SemanticsNodeInteraction {
        scrollTo(title)
        // The title's parent is the row, and its children include the title and the controls that
        // follow it.
        val rows = compose.onNodeWithText(title).onParent().fetchSemanticsNode().children
        // Finds the child whose text entries include exactly the title.
        val at = rows.indexOfFirst { node -> node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == title } == true }
        // Starting from the title, the first child with a toggleable state is taken, so a switch
        // placed before the title is never picked; for children [text, title, switch], at is 1 and
        // the switch at index 2 is returned.
        val id = rows.drop(at).first { SemanticsProperties.ToggleableState in it.config }.id
        // Matched by semantics id, because the switch may carry no text of its own.
        return compose.onNode(SemanticsMatcher("switch of $title") { it.id == id })
    }

    @Test fun controlsWriteSettings() {
        ShadowSettings.setCanDrawOverlays(true)
        openSettings()
        switchOf("이모지 제외").performScrollTo().performClick()
        assertTrue(settings.excludeEmojiFromTts)

        // No text labels the speed slider, so it is found by its range of 0.5 to 2.0.
        val speed = SemanticsMatcher("speed slider") { it.config.getOrNull(SemanticsProperties.ProgressBarRangeInfo)?.range == 0.5f..2.0f }
        compose.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(speed)
        // SetProgress invokes the slider's own handler with 1.5, without dragging.
        compose.onNode(speed).performSemanticsAction(SemanticsActions.SetProgress) { it(1.5f) }
        assertEquals(1.5f, settings.ttsRate)
        // Checked again to show that writing the rate kept the earlier emoji change.
        assertTrue(settings.excludeEmojiFromTts)

        switchOf("플로팅 사용").performScrollTo().performClick()
        assertFalse(settings.floatingEnabled)
        // Turning floating off also sends REFRESH_OVERLAY to the service.
        assertEquals("com.talravan.mobile.REFRESH_OVERLAY", shadowOf(context).nextStartedService.action)

        scrollTo("다크").performClick()
        assertEquals("dark", settings.themeMode)
    }

    @Test fun accountCardOpensTikTokLive() {
        openSettings()
        scrollTo("TikTok LIVE 열기").performClick()
        // The account card opens the LIVE page of the logged-in ID, read back from the shadow's
        // started activities, and copies that ID into uniqueId.
        assertEquals("https://www.tiktok.com/@host3/live", shadowOf(context).nextStartedActivity.dataString)
        assertEquals("host3", settings.uniqueId)
    }

    @Test fun voicePickerSelectsInstalledVoice() {
        // Adds one Korean voice to the TTS shadow before the screen creates its engine.
        ShadowTextToSpeech.addVoice(Voice("ko-kr-x-test", Locale.KOREA, Voice.QUALITY_HIGH, Voice.LATENCY_NORMAL, false, emptySet()))
        openSettings()
        scrollTo("목소리 선택")
        // The test calls onInit with SUCCESS itself on the screen's last-created engine, so that
        // the voice list can load.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).onInitListener.onInit(TextToSpeech.SUCCESS)
        compose.onNodeWithText("목소리 선택").performClick()
        compose.onNodeWithText("ko-kr-x-test", substring = true).performClick()
        assertEquals("ko-kr-x-test", settings.ttsVoiceName)
        // The language comes from the voice's locale: Locale.KOREA gives ko-KR.
        assertEquals("ko-KR", settings.ttsLanguage)
        compose.onNodeWithText("목소리: ${Locale.KOREA.displayName} · ko-kr-x-test").assertExists()
    }

    @Test fun typecastVoicesLoadFilterAndPreview() {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1500, 0) }
        // Of three voices, only 서연 is both female and Korean, so the filters below leave it alone
        // in the list.
        TalraVanStubs.addTypecastVoice("tc-seoyeon", "서연", "ko", "female", previewMillis = 1500)
        TalraVanStubs.addTypecastVoice("tc-minjun", "민준", "ko", "male")
        TalraVanStubs.addTypecastVoice("tc-emma", "Emma", "en", "female", previewMillis = 1500)
        // Typecast is enabled with a login code, because the voice and speech paths answer 401 to
        // a caller without one.
        openSettings(AppSettings(loginCode = "CODE1", typecastTtsEnabled = true))
        scrollTo("여성").performClick()
        assertEquals("female", settings.typecastGender)

        scrollTo("Typecast 목소리 선택").performClick()
        waitForText("서연")
        compose.onNodeWithText("민준").assertDoesNotExist()
        compose.onNodeWithText("Emma").assertDoesNotExist()
        // 민 matches no voice left after the gender filter, because 민준 is male.
        compose.onNode(hasSetTextAction()).performTextInput("민")
        compose.onNodeWithText("맞는 목소리가 없습니다.").assertExists()
        // Replaces the query instead of appending to 민.
        compose.onNode(hasSetTextAction()).performTextReplacement("서")
        compose.onNodeWithText("서연").performClick()
        assertEquals("tc-seoyeon", settings.typecastVoiceId)

        scrollTo("테스트 재생").performClick()
        compose.onNodeWithText("재생 중").assertExists()
        // The preview lasts 1500 ms, so a few 500 ms clock steps reach the end message; after it,
        // the button shows its label again.
        playUntil("preview ended") { compose.onAllNodesWithText("Typecast 미리듣기 완료").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("테스트 재생").assertExists()
    }

    @Test fun updateCheckFindsNoneThenDownloadsNewer() {
        openSettings()
        scrollTo("수동 업데이트 확인").performClick()
        // With latestRelease null, the update path answers an empty object, which the screen
        // reports as no newer version.
        waitForText("새 버전이 없습니다.")

        val apk = "http://127.0.0.1:9010/sounds/talravan-1.0.9.apk"
        // From here on, the update path answers this release.
        TalraVanStubs.latestRelease = JSONObject().put("latestVersion", "1.0.9").put("versionCode", 9).put("apkUrl", apk).put("releaseNotes", "목소리 필터")
        scrollTo("수동 업데이트 확인").performClick()
        waitForText("새 버전 v1.0.9")
        compose.onNodeWithText("목소리 필터").assertExists()
        compose.onNodeWithText("다운로드").performClick()
        val downloads = shadowOf(context.getSystemService(DownloadManager::class.java))
        assertEquals(1, downloads.requestCount)
        // queueCounter in ShadowDownloadManager is taken as the id of the request just enqueued,
        // so the request read back must carry the release's apkUrl.
        assertEquals(apk, shadowOf(downloads.getRequest(ReflectionHelpers.getStaticField(ShadowDownloadManager::class.java, "queueCounter"))).uri.toString())
        // Starting the download closes the dialog.
        compose.onNodeWithText("새 버전 v1.0.9").assertDoesNotExist()
    }

    @Test fun cacheCleaningCountsWhatItRemoved() {
        // Emptying the cache first means the counts below come only from the files this test
        // creates.
        context.cacheDir.listFiles()?.forEach { it.deleteRecursively() }
        // Backdated by two days, so it counts as old, while recent.tmp keeps the current time.
        val old = File(context.cacheDir, "old.tmp").apply { writeBytes(ByteArray(1024)); setLastModified(System.currentTimeMillis() - 2 * 24 * 3600_000L) }
        val recent = File(context.cacheDir, "recent.tmp").apply { writeBytes(ByteArray(2048)) }
        val downloads = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!
        val apk = File(downloads, "talravan-1.0.9.apk").apply { writeBytes(ByteArray(1024)) }
        // notes.txt lies in the same downloads folder as the apk, but full clearing must keep it.
        val kept = File(downloads, "notes.txt").apply { writeBytes(ByteArray(10)) }
        openSettings()

        scrollTo("오래된 임시 캐시 정리").performClick()
        // Only old.tmp is removed here: 1 file of 1024 bytes, shown as 1.0 KB.
        compose.onNodeWithText("오래된 임시 파일 1개 정리: 1.0 KB").assertExists()
        assertFalse(old.exists())
        assertTrue(recent.exists())

        scrollTo("캐시 전체 삭제").performClick()
        // Full clearing removes recent.tmp (2048 bytes) and the apk (1024 bytes): 3072 bytes,
        // shown as 3.0 KB.
        compose.onNodeWithText("캐시를 삭제했습니다. 정리 용량: 3.0 KB").assertExists()
        assertFalse(recent.exists() || apk.exists())
        assertTrue(kept.exists())
    }
}
