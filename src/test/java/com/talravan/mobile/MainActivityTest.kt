/*
 * Starts MainActivity through ActivityScenario and checks what the app does at launch. It covers
 * the login screen and permission request, login refusals, a forced update and a cache cleanup
 * triggered by a version change. Compose content comes from the activity itself, so the empty
 * compose rule only finds and drives nodes. The stub auth server refuses every login with
 * TalraVanStubs.refusal(id), so every login path here ends in a refusal. launch keeps the
 * scenario, and tearDown closes it if one was launched.
 */
package com.talravan.mobile

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import android.Manifest
import android.app.Application
import android.content.Context
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.talravan.mobile.data.AppSettings
import com.talravan.mobile.data.RuntimeState
import com.talravan.mobile.service.LiveRuntime
import com.talravan.mobile.data.SettingsRepository
import com.talravan.stubs.TalraVanStubs
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings

/** The app from its start: auto-login and login against the auth server's stand-in, which always refuses. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * The empty rule hosts no content of its own. It finds nodes in whatever MainActivity
     * composes.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private lateinit var repo: SettingsRepository
    /**
     * Null until launch runs, so tearDown does nothing for tests that never started the activity.
     */
    private var scenario: ActivityScenario<MainActivity>? = null

    @Before fun setUp() {
        repo = freshAppState()
    }

    /** Closed after each test, so that no activity is left composing into the next test. */
    @After fun tearDown() {
        scenario?.close()
    }

    private fun launch() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    private fun waitForText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /** Without a remembered login the start goes straight to the login screen, asking for the notification permission. */
    @Test fun startShowsLoginScreen() {
        launch()
        compose.onNodeWithText("LOGIN").assertIsDisplayed()
        compose.onNodeWithText("로그인 유지").assertIsDisplayed()
        scenario!!.onActivity {
            // The notification permission is the only permission requested.
            assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), shadowOf(it).lastRequestedPermission.requestedPermissions.toList())
        }
    }

    @Test fun blankIdAsksForId() {
        launch()
        compose.onNodeWithText("LOGIN").performClick()
        // Clicking LOGIN with an empty id shows this prompt instead of a request.
        compose.onNodeWithText("ID를 입력하세요.").assertIsDisplayed()
    }

    @Test fun refusedLoginShowsServerMessageAndStays() {
        launch()
        // The id is typed with a leading @, and the expected refusal is for "host1", so the @ is
        // dropped before the request.
        compose.onNode(hasSetTextAction()).performTextInput("@host1")
        compose.onNodeWithText("LOGIN").performClick()
        waitForText(TalraVanStubs.refusal("host1"))
        compose.onNodeWithText("LOGIN").assertIsDisplayed()
        // A refusal leaves the stored login off.
        assertFalse(repo.settings.value.isLoggedIn)
    }

    /** A refusal leaves nothing running: no floating window, and a connection still up is ended. */
    @Test fun rememberedLoginRefusedAtStartShowsLogin() {
        // A remembered login that is marked as logged in makes the app check it against the server
        // at start.
        repo.update(AppSettings(loginId = "host2", loginCode = "C2", rememberLogin = true, isLoggedIn = true))
        // The overlay permission is granted, so a missing floating window cannot be put down to
        // the permission.
        ShadowSettings.setCanDrawOverlays(true)
        // A connected state is seeded so the refusal has a connection to end.
        LiveRuntime.set(RuntimeState(connected = true))
        launch()
        waitForText(TalraVanStubs.refusal("host2"))
        compose.onNodeWithText("LOGIN").assertIsDisplayed()
        assertFalse(repo.settings.value.isLoggedIn)
        val app = ApplicationProvider.getApplicationContext<Application>()
        // The refusal starts the service with the DISCONNECT action.
        assertTrue(shadowOf(app).allStartedServices.any { it.action == "com.talravan.mobile.DISCONNECT" })
        val service = ServiceDriver()
        service.deliver()
        // deliver() hands the started intents to a new service. The test then waits until that
        // service has read the logged-out settings.
        waitFor("settings seen") { service.instance?.settings?.isLoggedIn == false }
        assertNull("no floating window", service.instance!!.floatingOverlay)
        service.destroy()
    }

    /** A forced update shows at start and offers no way on but the download or leaving. */
    @Test fun forcedUpdateBlocksFromStart() {
        // versionCode 20 with forceUpdate set makes the dialog blocking.
        TalraVanStubs.latestRelease = JSONObject().put("latestVersion", "2.0.0").put("versionCode", 20)
            .put("apkUrl", "http://127.0.0.1:9010/sounds/talravan-2.0.0.apk").put("releaseNotes", "보안 수정").put("forceUpdate", true)
        launch()
        waitForText("필수 업데이트 v2.0.0")
        compose.onNodeWithText("업데이트").performClick()
        // Clicking "업데이트" does not close the dialog.
        compose.onNodeWithText("필수 업데이트 v2.0.0").assertIsDisplayed()
        compose.onNodeWithText("종료").performClick()
        // Leaving starts the service with the EXIT action and finishes the activity.
        assertEquals("com.talravan.mobile.EXIT", shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedService.action)
        scenario!!.onActivity { assertTrue(it.isFinishing) }
    }

    @Test fun versionChangeCleansCacheAtStart() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val prefs = app.getSharedPreferences("talravan_app", Context.MODE_PRIVATE)
        // The stored cache version code is one the launch treats as changed, which triggers the
        // cleanup.
        prefs.edit().putInt("cacheVersionCode", 7).commit()
        val stale = File(app.cacheDir, "stale.tmp").apply { writeText("old") }
        launch()
        assertFalse(stale.exists())
        // The launch deletes the cache file and stores the build's version code.
        assertEquals(BuildConfig.VERSION_CODE, prefs.getInt("cacheVersionCode", -1))

        scenario?.close()
        stale.writeText("new")
        launch()
        // A second launch with the same stored code keeps the cache.
        assertTrue(stale.exists())
    }
}
