/*
 * Robolectric tests that drive PdfView, its view model, the saved-page database and the settings
 * through the Compose test rule with native graphics, so pages really render and screenshots can
 * be compared. Each test opens a PDF written by makePdf and waits for the page counter and the
 * page image. It then acts through semantics: buttons by their order in the tree, the pager as the
 * scrollable node without text input, and the page by its content description.
 */
package com.dradenor.pagepilot

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.doubleClick
import androidx.compose.ui.test.pinch
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.swipeUp
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.geometry.Offset
import androidx.core.view.drawToBitmap
import androidx.test.core.app.ActivityScenario
import com.dradenor.pagepilot.components.PPButton
import com.dradenor.pagepilot.data.DatabaseUtil
import com.dradenor.pagepilot.data.pdfvisited.PdfVisitedRepository
import com.dradenor.pagepilot.utils.SettingsManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PdfViewTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()
    private val activity get() = rule.activity
    /**
     * Lazy because the activity, and so its cache directory, exists only once the rule has
     * started; page one begins with "Hello", which the search test looks for.
     */
    private val threePages by lazy { makePdf(activity, listOf("Hello", "page one", "middle of", "the page"), listOf("Two"), listOf("Three")) }

    private fun show(uri: Uri, password: String? = null, onError: (String) -> Unit = {}) =
        rule.setContent { PdfView(uri, password, OnError = onError) }

    private fun waitForText(text: String, substring: Boolean = false) = rule.waitUntil(10_000) {
        rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    /** Shows the 3-page PDF and waits until its first page is drawn. */
    private fun showThreePages() {
        show(threePages)
        // Waits for both the counter and the page image, so that later gestures hit a drawn page.
        waitForPage("1 / 3")
    }

    private fun waitForPage(counter: String) {
        waitForText(counter)
        rule.waitUntil(10_000) { rule.onAllNodesWithContentDescription("GitHub icon").fetchSemanticsNodes().isNotEmpty() }
    }

    /** The icon buttons in screen order: back, share, search, menu, then any that a bar or sheet adds. */
    private fun button(index: Int) =
        rule.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button))[index]

    /**
     * Leaving out nodes that take text keeps a search field from matching along with the pager.
     */
    private fun pager() = rule.onNode(hasScrollAction() and !hasSetTextAction())
    private fun page() = rule.onNodeWithContentDescription("GitHub icon")

    /** Pixels of the screen in the highlight's yellow. */
    private fun highlighted(): Int {
        val shot = screen()
        val pixels = IntArray(shot.width * shot.height).also { shot.getPixels(it, 0, shot.width, 0, 0, shot.width, shot.height) }
        // Counts yellowish pixels: a yellow with alpha 0x66 over white keeps red and green above
        // 200 but brings blue to about 153, while white, black and grey pixels each fail one
        // bound.
        return pixels.count { Color.red(it) > 200 && Color.green(it) > 200 && Color.blue(it) < 190 }
    }

    /**
     * Waits for idle first so that the screenshot shows the latest frame.
     */
    private fun screen() = rule.waitForIdle().let { activity.window.decorView.drawToBitmap() }

    @Test
    fun opensInAPagerWithTheCounterAndSwipeTurnsThePage() {
        showThreePages()
        pager().performTouchInput { swipeLeft() }
        waitForText("2 / 3")
    }

    @Test
    fun reopensAtTheSavedPage() {
        val saved = PdfVisitedRepository(DatabaseUtil.getDatabaseInstance(activity).pdfVisitedDao)
        // A second activity is launched so it can be closed, ending this PdfView while the rule's
        // activity stays.
        val first = ActivityScenario.launch(ComponentActivity::class.java).onActivity { it.setContent { PdfView(threePages) } }
        waitForPage("1 / 3")
        pager().performTouchInput { swipeLeft() }
        waitForText("2 / 3")
        first.close()
        // The stored index is zero-based, so the page shown as "2 / 3" is saved as 1; the write
        // happens asynchronously, so the test polls.
        rule.waitUntil(10_000) { runBlocking { saved.getVisitedPage(threePages.toString()) } == 1 }
        ActivityScenario.launch(ComponentActivity::class.java).onActivity { it.setContent { PdfView(threePages) } }
        // A fresh activity with the same Uri has to restore that page.
        waitForText("2 / 3")
    }

    @Test
    fun switchesToVerticalPagingAndKeepsIt() {
        var visible by mutableStateOf(true)
        rule.setContent { if (visible) PdfView(threePages) }
        waitForPage("1 / 3")
        // Index 3 is the menu button, whose menu offers the paging direction.
        button(3).performClick()
        rule.onNodeWithText("Vertical").performClick()
        waitForPage("1 / 3")
        pager().performTouchInput { swipeUp() }
        waitForText("2 / 3")
        // The direction is stored under IS_HORIZONTAL; each check passes a default opposite to the
        // expected value, so a missing entry fails both.
        assertFalse(SettingsManager.getInstance(activity).getBoolean(SettingsManager.IS_HORIZONTAL, true))
        // Taking PdfView out of the composition and putting it back builds a new one.
        visible = false
        rule.waitForIdle()
        visible = true
        waitForText("1 / 3")
        button(3).performClick()
        rule.onNodeWithText("Horizontal").performClick()
        assertTrue(SettingsManager.getInstance(activity).getBoolean(SettingsManager.IS_HORIZONTAL, false))
    }

    @Test
    fun searchHighlightsTextWhateverItsCaseAndClearOrADoubleTapRemovesIt() {
        showThreePages()
        // Button 2 opens the search field; button 4, the first one the search bar adds, clears it.
        button(2).performClick()
        rule.onNode(hasSetTextAction()).performTextInput("HELLO")
        rule.waitUntil(10_000) { highlighted() > 0 }
        button(4).performClick()
        rule.waitUntil(10_000) { highlighted() == 0 }
        rule.onNode(hasSetTextAction()).performTextInput("hello")
        rule.waitUntil(10_000) { highlighted() > 0 }
        // A double tap renders the page without the search, a tap with it.
        page().performTouchInput { doubleClick() }
        rule.waitUntil(10_000) { highlighted() == 0 }
        page().performClick()
        rule.waitUntil(10_000) { highlighted() > 0 }
    }

    @Test
    fun pinchZoomsAndADragPansWhileZoomed() {
        showThreePages()
        val before = screen()
        page().performTouchInput {
            // The fingers spread from 20 px to 160 px apart, an 8x pinch that zoomable clamps to
            // its 5x limit.
            pinch(center - Offset(10f, 0f), center + Offset(10f, 0f), center - Offset(80f, 0f), center + Offset(80f, 0f))
        }
        val zoomed = screen()
        assertFalse(before.sameAs(zoomed))
        // While the page is zoomed, a one-finger drag is consumed as a pan, so the picture moves
        // but the counter stays at "1 / 3".
        pager().performTouchInput { swipeLeft() }
        assertFalse(zoomed.sameAs(screen()))
        rule.onNodeWithText("1 / 3").assertExists()
    }

    @Test
    fun tapOnThePageShowsOrHidesTheTopBar() {
        showThreePages()
        page().performClick()
        // The counter sits in the top bar, so its disappearance shows the bar was hidden.
        rule.waitUntil(10_000) { rule.onAllNodesWithText("1 / 3").fetchSemanticsNodes().isEmpty() }
        page().performClick()
        waitForText("1 / 3")
    }

    @Test
    fun sharesTheFileAndTheCurrentPage() {
        showThreePages()
        button(1).performClick()
        rule.onNodeWithText("Share").performClick()
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT; its stream must be the very
        // Uri that was opened.
        val file = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("application/pdf", file.type)
        assertEquals(threePages, file.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        // Button 6 is added by the share sheet and shares the current page as a PNG; the test
        // waits until that chooser has been recorded.
        button(6).performClick()
        rule.waitUntil(10_000) { shadowOf(activity).peekNextStartedActivity() != null }
        val page = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/png", page.type)
    }

    @Test
    fun detailsDialogShowsTheMetadataAndCloses() {
        show(makePdf(activity, listOf("x"), title = "Guide"))
        waitForText("1 / 1")
        button(3).performClick()
        rule.onNodeWithText("Details").performClick()
        // Metadata lines are joined with newlines, so the title is matched as a substring of the
        // dialog text.
        waitForText("Title: Guide", substring = true)
        rule.onNodeWithText("Close").performClick()
        rule.onNodeWithText("Title: Guide", substring = true).assertDoesNotExist()
    }

    /** Opens a PDF protected by the password "right" and answers its prompt with the given text. */
    private fun answerPasswordPrompt(password: String) {
        // The file is encrypted with the user password "right", so PdfView has to prompt before it
        // can load it.
        show(makePdf(activity, listOf("x"), password = "right"))
        waitForText("Password required")
        rule.onNode(hasSetTextAction()).performTextInput(password)
        rule.onNodeWithText("Confirm").performClick()
    }

    @Test
    fun wrongPasswordBringsTheDialogBackAndDismissClosesIt() {
        // A wrong password fails the load, and the prompt comes back for another try.
        answerPasswordPrompt("wrong")
        waitForText("Password required")
        rule.onNodeWithText("Dismiss").performClick()
        rule.onNodeWithText("Password required").assertDoesNotExist()
    }

    @Test
    fun rightPasswordOpensTheFile() {
        answerPasswordPrompt("right")
        waitForText("1 / 1")
        rule.onNodeWithText("Password required").assertDoesNotExist()
    }

    @Test
    fun aFileThatIsNoPdfIsReportedThroughOnError() {
        var message: String? = null
        // Plain text fails to load as a PDF, and the error reaches OnError with a message.
        show(Uri.fromFile(File(activity.cacheDir, "notes.txt").apply { writeText("no pdf") })) { message = it }
        rule.waitUntil(10_000) { message != null }
        assertTrue(message!!.isNotEmpty())
    }

    @Test
    fun backArrowFinishesTheActivity() {
        showThreePages()
        button(0).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun ppButtonShowsItsIconAndTextAndCallsOnClick() {
        var clicks = 0
        rule.setContent { PPButton(rememberVectorPainter(Icons.Default.Share), "Send", onClick = { clicks++ }) }
        // The icon is found by its "Button" description, the label by its text.
        rule.onNodeWithContentDescription("Button").assertExists()
        rule.onNodeWithText("Send").performClick()
        assertEquals(1, clicks)
    }
}
