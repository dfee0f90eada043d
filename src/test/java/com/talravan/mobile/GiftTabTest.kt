/*
 * Compose UI tests of the Gift tab, driven entirely through visible labels. openGiftTab stores a
 * logged-in user, the given rules and a catalog holding only rose, renders the main content and
 * opens the tab. The helpers then scroll the first scrollable node to the wanted text, find text
 * fields by their label, open the gift picker or poll for text. Results are checked by comparing
 * whole GiftRule lists from the repository, so every field the editor writes is covered.
 */
package com.talravan.mobile

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.talravan.mobile.data.AppSettings
import com.talravan.mobile.data.GiftCatalogItem
import com.talravan.mobile.data.GiftRule
import com.talravan.mobile.data.SettingsRepository
import com.talravan.stubs.TalraVanStubs
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Gift tab behind the login: the rule list, the gift picker, the rule editor and the sound library. */
@RunWith(RobolectricTestRunner::class)
class GiftTabTest {
    @get:Rule val compose = createComposeRule()
    private lateinit var repo: SettingsRepository
    /**
     * Reads the stored rules on every access, so each check sees the list after the last click.
     */
    private val rules get() = repo.settings.value.giftRules
    /**
     * A rule created from this item inherits its giftId, diamond and imageUrl, as the expected
     * rule in pickGiftFillEditorAndSave shows.
     */
    private val rose = GiftCatalogItem("Rose", giftId = "5655", diamond = 1, imageUrl = "rose.png")
    /**
     * A rule with every editor field set, used to check that editing and saving without changes
     * leaves it equal to itself.
     */
    private val roseRule = GiftRule(
        "Rose", "http://127.0.0.1:9010/sounds/drum.wav", soundTitle = "drum", displayName = "장미", giftId = "5655",
        diamond = 1, timerSeconds = 10, rouletteItem = true,
    )
    /**
     * Lion's rule stays untouched while Rose is added or edited, which shows that a save changes
     * only its own rule.
     */
    private val lionRule = GiftRule("Lion", "content://sounds/roar.mp3", soundTitle = "roar", displayName = "사자")

    @Before fun setUp() {
        repo = freshAppState()
    }

    private fun openGiftTab(vararg rules: GiftRule) {
        // With a one-item catalog, the picker offers only Rose.
        repo.update(AppSettings(loginId = "host3", isLoggedIn = true, giftRules = rules.toList(), giftCatalog = listOf(rose)))
        compose.setMainContent(repo)
        compose.onNodeWithText("선물").performClick()
    }

    private fun scrollTo(text: String): SemanticsNodeInteraction {
        // Scrolling the first scrollable node to the text brings an off-screen row into
        // composition before it is looked up.
        compose.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText(text))
        return compose.onNodeWithText(text)
    }

    /**
     * Matches an editable node whose text includes the label, so a field is found by its label
     * even when it holds input.
     */
    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))

    private fun pickRose() {
        // Clicks the first node labelled "선물 추가" and then the Rose entry that the picker lists
        // from the catalog.
        compose.onAllNodesWithText("선물 추가").onFirst().performClick()
        compose.onNodeWithText("Rose").performClick()
    }

    /**
     * The substring match lets a count such as "13개 표시" match inside a longer status line. The
     * wait gives up after ten seconds.
     */
    private fun waitForText(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    @Test fun pickGiftFillEditorAndSave() {
        openGiftTab(lionRule)
        pickRose()
        scrollTo("음원 이름 또는 주소")
        // "%20" in the address becomes the space in the expected soundTitle "boom long". That
        // title is the file name decoded, without its extension.
        field("음원 이름 또는 주소").performTextInput("http://127.0.0.1:9010/sounds/boom%20long.wav")
        field("표시 이름").performTextInput("가 장미")
        // Non-digits are dropped as they are typed, so "1a5s" leaves 15.
        field("타이머 (초)").performTextInput("1a5s")
        field("타이머 (초)").assertTextContains("15")
        // The editor's switches: use, roulette item, roulette trigger. Item and trigger exclude each other.
        val switches = compose.onAllNodes(isToggleable())
        switches[1].performScrollTo().performClick()
        // Turning on the trigger after the item turns the item off again, so the saved rule has
        // only rouletteTrigger set.
        switches[2].performScrollTo().performClick()
        scrollTo("저장").performClick()

        // The new rule is placed before the existing Lion rule.
        assertEquals(
            listOf(
                GiftRule(
                    "Rose", "http://127.0.0.1:9010/sounds/boom%20long.wav", soundTitle = "boom long", displayName = "가 장미",
                    giftId = "5655", diamond = 1, imageUrl = "rose.png", timerSeconds = 15, rouletteTrigger = true,
                ),
                lionRule,
            ),
            rules,
        )
        // Saving closes the editor.
        compose.onNodeWithText("음원 이름 또는 주소").assertDoesNotExist()
        scrollTo("가 장미").assertIsDisplayed()
        // The count covers both the new Rose and Lion.
        compose.onNodeWithText("2개 등록됨").assertExists()
    }

    @Test fun ruleRowsEditEnableAndDelete() {
        openGiftTab(lionRule, roseRule)
        // Editing fills the editor with the rule's values; saving them unchanged keeps the rule as it was.
        scrollTo("장미")
        // Rules show in stored order, so the second "편집" belongs to Rose.
        compose.onAllNodesWithText("편집")[1].performScrollTo().performClick()
        scrollTo("음원 이름 또는 주소")
        field("음원 이름 또는 주소").assertTextContains("drum")
        field("표시 이름").assertTextContains("장미")
        field("타이머 (초)").assertTextContains("10")
        scrollTo("저장").performClick()
        assertEquals(listOf(lionRule, roseRule), rules)

        scrollTo("장미")
        // The second toggle is the switch on Rose's row. Clicking it saves the rule at once with
        // enabled set to false.
        compose.onAllNodes(isToggleable())[1].performScrollTo().performClick()
        assertEquals(listOf(lionRule, roseRule.copy(enabled = false)), rules)
        // The first "삭제" belongs to Lion, the first row.
        compose.onAllNodesWithText("삭제")[0].performScrollTo().performClick()
        assertEquals(listOf(roseRule.copy(enabled = false)), rules)
        compose.onNodeWithText("사자").assertDoesNotExist()
    }

    @Test fun soundLibrarySearchPagesAndSelect() {
        (1..13).forEach { TalraVanStubs.addLibrarySound("Boom $it", 1000) }
        TalraVanStubs.addLibrarySound("Horn", 1000)
        openGiftTab()
        pickRose()
        scrollTo("음원 사이트").performClick()
        // The library opens on popular sounds, 10 per page.
        waitForText("인기 사운드 · MyInstants KR · 10개 표시")

        // The only editable field inside the dialog is its search box. Replacing its text starts a
        // new search.
        compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextReplacement("boom")
        waitForText("검색 결과 · MyInstants KR · 10개 표시")
        compose.onNodeWithText("Horn").assertDoesNotExist()
        // Near the list's end the next page joins it; the page after the last ends the list.
        val list = compose.onNode(hasScrollAction() and hasAnyAncestor(isDialog()))
        // Reaching the tenth row, the end of the first page, loads the next page, which brings the
        // count to 13.
        list.performScrollToNode(hasText("Boom 10"))
        waitForText("13개 표시")
        list.performScrollToNode(hasText("Boom 13"))
        waitForText("마지막 목록입니다.")

        val rows = compose.onAllNodesWithText("선택")
        // The last "선택" belongs to the last row, Boom 13.
        rows[rows.fetchSemanticsNodes().size - 1].performScrollTo().performClick()
        compose.onNodeWithText("음원 사이트 선택").assertDoesNotExist()
        field("음원 이름 또는 주소").assertTextContains("Boom 13")
        // The chosen sound's address is shown as the library server gave it, next to the title in
        // the field.
        compose.onNodeWithText("http://127.0.0.1:9020/media/sounds/sound-12.wav").assertIsDisplayed()
    }
}
