/*
 * Builds the launch intent from system properties, then waits, collects the on-screen texts and
 * draws the Activity window into a PNG. The compose rule is empty because ActivityScenario starts
 * the Activity, and native graphics mode makes drawToBitmap produce real pixels.
 */
package com.dradenor.pagepilot.example

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.core.view.drawToBitmap
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The example, no test: `mvn -B test -Dtest=ExampleRun -Dpdf=FILE [-Dpassword=SECRET]` starts
 * ExampleActivity under Robolectric on FILE, prints what the screen shows and saves a screenshot
 * as target/example.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ExampleRun {
    @get:Rule
    val rule = createEmptyComposeRule()

    @Test
    fun run() {
        // The pdf property must be set, since File(null) throws; a missing password property puts
        // a null extra, which the Activity reads back as no password.
        val intent = Intent(ApplicationProvider.getApplicationContext(), ExampleActivity::class.java)
            .setData(Uri.fromFile(File(System.getProperty("pdf")).absoluteFile))
            .putExtra(ExampleActivity.EXTRA_PASSWORD, System.getProperty("password"))
        val scenario = ActivityScenario.launch<ExampleActivity>(intent)
        // Waits for the first page (or the password prompt) to show; prints the screen either way.
        runCatching {
            // waitUntil throws once 20,000 ms pass with the condition still false, and runCatching
            // swallows that timeout.
            rule.waitUntil(20_000) {
                rule.onAllNodesWithContentDescription("GitHub icon").fetchSemanticsNodes().isNotEmpty() ||
                    rule.onAllNodesWithText("Password required").fetchSemanticsNodes().isNotEmpty()
            }
        }
        // Text holds a list per node, so flatMap gives one entry per text piece across all nodes.
        val texts = rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text))
            .fetchSemanticsNodes().flatMap { it.config[SemanticsProperties.Text] }
        println("The screen shows: " + texts.joinToString(" | "))
        scenario.onActivity { activity ->
            File("target/example.png").outputStream().use {
                // PNG is lossless, so the quality of 100 has no effect.
                activity.window.decorView.drawToBitmap().compress(Bitmap.CompressFormat.PNG, 100, it)
            }
        }
        println("Screenshot: target/example.png")
    }
}
