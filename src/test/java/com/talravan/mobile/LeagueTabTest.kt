/*
 * Compose UI tests of the League tab. setUp registers two leagues on the stub server: A1 has two
 * ranks listed lower score first and one cutoff, and B2 has a single rank. It then logs in,
 * renders the main content and opens the tab. Each test waits for A1's first rank before acting.
 * Tests that change the stub's data then click "새로고침", so the screen only changes when the tab
 * fetches again.
 */
package com.talravan.mobile

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import com.talravan.mobile.data.AppSettings
import com.talravan.stubs.TalraVanStubs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The League tab behind the login: a league's rankings and cutoffs from the server, the league dropdown and refresh. */
@RunWith(RobolectricTestRunner::class)
class LeagueTabTest {
    @get:Rule val compose = createComposeRule()

    @Before fun setUp() {
        val repo = freshAppState()
        // Ranks are listed lower score first, so the order on screen shows that the tab sorts by
        // score.
        TalraVanStubs.setLeague(
            "A1", """[{"nickname":"둘째","uniqueId":"second","score":9000},{"nickname":"첫째","uniqueId":"first","score":1234567,"isLive":true}]""",
            """[{"label":"승급","pieceCount":3,"cutoffScore":500000}]""",
        )
        TalraVanStubs.setLeague("B2", """[{"nickname":"비투","uniqueId":"btwo","score":77}]""")
        repo.update(AppSettings(loginId = "host3", isLoggedIn = true))
        compose.setMainContent(repo)
        compose.onNodeWithText("리그").performClick()
    }

    /**
     * Matches the exact text, unlike a substring search, and gives up after ten seconds.
     */
    private fun waitForText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun scrollTo(text: String) = compose.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText(text))

    @Test fun firstLeagueShowsItsRanksInOrderAndItsCutoffs() {
        waitForText("첫째")
        compose.onNodeWithText("랭킹").assertIsDisplayed()
        // The handle gets an @ prefix and a LIVE suffix because isLive is true.
        compose.onNodeWithText("@first · LIVE").assertExists()
        // Scores are shown with thousands separators.
        compose.onNodeWithText("1,234,567").assertExists()
        scrollTo("@second")
        val first = compose.onNodeWithText("첫째").fetchSemanticsNode().boundsInRoot.top
        val second = compose.onNodeWithText("둘째").fetchSemanticsNode().boundsInRoot.top
        // Comparing the top edges of the two rows checks the order they are drawn in, not the
        // order in the semantics tree.
        assertTrue("the higher score ranks first", first < second)
        scrollTo("500,000")
        // The cutoff line is built from the label and pieceCount.
        compose.onNodeWithText("승급 · 조각 3개").assertIsDisplayed()
    }

    @Test fun choosingAnotherLeagueLoadsIt() {
        waitForText("첫째")
        // The dropdown is labelled with the current league, followed by ▾.
        compose.onNodeWithText("A1 리그 ▾").performClick()
        compose.onNodeWithText("B2 리그").performClick()
        waitForText("비투")
        compose.onNodeWithText("B2 리그 ▾").assertIsDisplayed()
        // A1's ranks are gone rather than merged with B2's.
        assertEquals(0, compose.onAllNodesWithText("첫째").fetchSemanticsNodes().size)
    }

    @Test fun refreshLoadsTheLeagueAgain() {
        waitForText("첫째")
        // Only A1's data is changed, before the refresh.
        TalraVanStubs.setLeague("A1", """[{"nickname":"새얼굴","uniqueId":"newcomer","score":5}]""")
        compose.onNodeWithText("새로고침").performClick()
        waitForText("새얼굴")
        assertEquals(0, compose.onAllNodesWithText("첫째").fetchSemanticsNodes().size)
    }

    @Test fun noRanksShowsTheEmptyLabelAndAFailingServerTheMessage() {
        waitForText("첫째")
        // An empty list shows the empty-state label.
        TalraVanStubs.setLeague("A1", "[]")
        compose.onNodeWithText("새로고침").performClick()
        waitForText("표시할 순위가 없습니다.")
        // With leagueDown set, the server fails and the message carries its HTTP status.
        TalraVanStubs.leagueDown = true
        compose.onNodeWithText("새로고침").performClick()
        waitForText("리그 순위를 불러오지 못했습니다: HTTP 503")
    }
}
