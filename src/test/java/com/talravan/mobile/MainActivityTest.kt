package com.talravan.mobile

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    /** The app starts, checks for a remembered login, finds none and shows the login screen. */
    @Test fun startShowsLoginScreen() {
        compose.onNodeWithText("LOGIN").assertIsDisplayed()
        compose.onNodeWithText("로그인 유지").assertIsDisplayed()
    }
}
