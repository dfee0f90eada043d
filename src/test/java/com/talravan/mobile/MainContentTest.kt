/*
 * Drives the logged-in main screen through Compose under Robolectric. Each test starts from fresh
 * settings marked as logged in, composes the main content, then clicks nodes by their visible
 * text. Tab switches are checked by the heading each screen shows. The exit and logout buttons are
 * checked by the intent they hand to the service, read from the shadow application's queue of
 * started services; logout is also checked by the repository's logged-in flag.
 */
package com.talravan.mobile

import android.app.Application
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import com.talravan.mobile.data.AppSettings
import com.talravan.mobile.data.SettingsRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Behind the login (the licence check stays in force): the main content as the app composes it. */
@RunWith(RobolectricTestRunner::class)
class MainContentTest {
    /**
     * setUp composes into this rule before every test, so each test starts with the main content
     * already on screen.
     */
    @get:Rule val compose = createComposeRule()
    private lateinit var repo: SettingsRepository
    /**
     * A getter, so each read fetches the shadow of the running test's application;
     * nextStartedService takes the oldest started intent not yet read.
     */
    private val app get() = shadowOf(ApplicationProvider.getApplicationContext<Application>())

    @Before fun setUp() {
        repo = freshAppState()
        // Written before setMainContent, so the first composition already reads a logged-in state
        // and shows the main content rather than the login.
        repo.update(AppSettings(loginId = "host3", isLoggedIn = true))
        compose.setMainContent(repo)
    }

    /**
     * Visits all four tabs and returns home, asserting each screen's own heading after each click.
     */
    @Test fun tabsSwitchScreens() {
        compose.onNodeWithText("LIVE 대시보드").assertIsDisplayed()
        compose.onNodeWithText("선물").performClick()
        compose.onNodeWithText("선물 사운드 규칙").assertIsDisplayed()
        compose.onNodeWithText("리그").performClick()
        compose.onNodeWithText("랭킹").assertIsDisplayed()
        compose.onNodeWithText("설정").performClick()
        compose.onNodeWithText("연결 설정").assertIsDisplayed()
        compose.onNodeWithText("홈").performClick()
        compose.onNodeWithText("LIVE 대시보드").assertIsDisplayed()
    }

    @Test fun exitAsksFirstThenSendsExit() {
        compose.onNodeWithText("종료").performClick()
        compose.onNodeWithText("취소").performClick()
        compose.onNodeWithText("연결을 종료하고 앱을 닫을까요?").assertDoesNotExist()
        // Cancelling must start nothing, which shows that opening the dialog alone sends no intent
        // to the service.
        assertNull(app.nextStartedService)

        compose.onNodeWithText("종료").performClick()
        // The toolbar button and the dialog's confirm button carry the same text, so
        // hasAnyAncestor(isDialog()) picks the one inside the dialog.
        compose.onNode(hasText("종료") and hasAnyAncestor(isDialog())).performClick()
        assertEquals("com.talravan.mobile.EXIT", app.nextStartedService.action)
    }

    @Test fun logoutBringsLoginBack() {
        compose.onNodeWithText("설정").performClick()
        // The logout button lies below the visible part of the settings list, so the scrollable
        // container is scrolled to it first.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText("로그아웃"))
        compose.onNodeWithText("로그아웃").performClick()
        compose.onNodeWithText("LOGIN").assertIsDisplayed()
        assertEquals("com.talravan.mobile.DISCONNECT", app.nextStartedService.action)
        assertFalse(repo.settings.value.isLoggedIn)
    }
}
