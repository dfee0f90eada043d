package com.talravan.mobile

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.talravan.mobile.data.AppSettings
import com.talravan.mobile.data.SettingsRepository
import com.talravan.stubs.TalraVanStubs
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app from its start: auto-login and login against the auth server's stand-in, which always refuses. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule val compose = createEmptyComposeRule()
    private lateinit var repo: SettingsRepository

    @Before fun setUp() {
        repo = freshAppState()
    }

    private fun waitForText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /** Without a remembered login the start goes straight to the login screen. */
    @Test fun startShowsLoginScreen() {
        ActivityScenario.launch(MainActivity::class.java)
        compose.onNodeWithText("LOGIN").assertIsDisplayed()
        compose.onNodeWithText("로그인 유지").assertIsDisplayed()
    }

    @Test fun blankIdAsksForId() {
        ActivityScenario.launch(MainActivity::class.java)
        compose.onNodeWithText("LOGIN").performClick()
        compose.onNodeWithText("ID를 입력하세요.").assertIsDisplayed()
    }

    @Test fun refusedLoginShowsServerMessageAndStays() {
        ActivityScenario.launch(MainActivity::class.java)
        compose.onNode(hasSetTextAction()).performTextInput("@host1")
        compose.onNodeWithText("LOGIN").performClick()
        waitForText(TalraVanStubs.refusal("host1"))
        compose.onNodeWithText("LOGIN").assertIsDisplayed()
        assertFalse(repo.settings.value.isLoggedIn)
    }

    @Test fun rememberedLoginRefusedAtStartShowsLogin() {
        repo.update(AppSettings(loginId = "host2", loginCode = "C2", rememberLogin = true, isLoggedIn = true))
        ActivityScenario.launch(MainActivity::class.java)
        waitForText(TalraVanStubs.refusal("host2"))
        compose.onNodeWithText("LOGIN").assertIsDisplayed()
        assertFalse(repo.settings.value.isLoggedIn)
    }
}
