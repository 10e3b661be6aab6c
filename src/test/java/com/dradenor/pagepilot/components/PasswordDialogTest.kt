/*
 * Checks that the password dialog shows its title and message, passes the typed text to the
 * confirm callback and calls the dismiss callback when Dismiss is clicked.
 */
package com.dradenor.pagepilot.components

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.hasSetTextAction
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PasswordDialogTest {
    @get:Rule
    val composeRule = createAndroidComposeRule<ComponentActivity>()

    @Test
    fun confirmHandsBackTypedTextAndDismissCallsItsCallback() {
        var confirmed: String? = null
        var dismissed = 0
        composeRule.setContent {
            PasswordDialog("Alert", "Password required", { dismissed++ }, { confirmed = it })
        }
        composeRule.onNodeWithText("Alert").assertExists()
        composeRule.onNodeWithText("Password required").assertExists()
        // onNode needs exactly one match, so the dialog must hold a single editable field.
        composeRule.onNode(hasSetTextAction()).performTextInput("s3cret")
        composeRule.onNodeWithText("Confirm").performClick()
        assertEquals("s3cret", confirmed)
        // Dismiss is clicked after Confirm, so a count of 1 also shows that Confirm did not call
        // the dismiss callback.
        composeRule.onNodeWithText("Dismiss").performClick()
        assertEquals(1, dismissed)
    }
}
