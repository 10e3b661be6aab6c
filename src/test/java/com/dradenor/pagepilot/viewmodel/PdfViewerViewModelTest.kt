/*
 * Opens PDFs built by makePdf through the view model and checks page count, rendering with and
 * without search highlights, password handling, the error for a non-PDF file, metadata text and
 * sharing a page as a PNG. Each test opens a file first and then queries the view model that the
 * open call filled in.
 */
package com.dradenor.pagepilot.viewmodel

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.compose.runtime.mutableStateOf
import com.dradenor.pagepilot.PdfPageBitmapLoader
import com.dradenor.pagepilot.data.DatabaseUtil
import com.dradenor.pagepilot.data.pdfvisited.PdfVisitedRepository
import com.dradenor.pagepilot.makePdf
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PdfViewerViewModelTest {
    private val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
    private val viewModel = PdfViewerViewModel(PdfVisitedRepository(DatabaseUtil.getDatabaseInstance(activity).pdfVisitedDao))

    /**
     * The error starts as a placeholder and becomes null only if initialize calls back with null
     * before returning, so a late or missing callback reads as a failure.
     */
    private fun open(uri: Uri, password: String? = null): Throwable? {
        var error: Throwable? = Exception("no result")
        viewModel.initialize(activity, uri, password) { error = it }
        return error
    }

    /**
     * Pixels come out row by row, so index i lies in row i / width.
     */
    private fun Bitmap.pixels(): IntArray = IntArray(width * height).also { getPixels(it, 0, width, 0, 0, width, height) }

    @Test
    fun opensAllPagesAndRendersInk() {
        assertNull(open(makePdf(activity, listOf("One"), listOf("Two"), listOf("Three"))))
        assertTrue(viewModel.mReady)
        assertEquals(3, viewModel.mPageCount)
        val page = viewModel.getPageBitmap(2, 1.0)!!
        assertEquals(300, page.width)
        assertTrue(page.pixels().any { Color.red(it) < 100 })
        // Pages count from 0, so index 3 is one past the last of three pages.
        assertNull(viewModel.getPageBitmap(3, 1.0))
    }

    @Test
    fun highlightCoversOnlyTheMatchedWordWhateverItsCase() {
        open(makePdf(activity, listOf("Hello (1)", "World")))
        val plain = viewModel.getPageBitmap(0, 1.0)!!.pixels()
        // A pattern made of the case flag alone must leave the page unhighlighted.
        assertTrue(plain.contentEquals(viewModel.getPageBitmap(0, 1.0, "(?i)")!!.pixels()))
        val marked = viewModel.getPageBitmap(0, 1.0, "(?i)hELLO")!!.pixels()
        // Dividing each changed index by the 300 px width asserted earlier gives its row number.
        val changedRows = plain.indices.filter { plain[it] != marked[it] }.map { it / 300 }
        assertTrue(changedRows.isNotEmpty())
        // "Hello" has its baseline at y = 50 px, "World" at y = 90 px.
        assertTrue(changedRows.all { it in 20..58 })
        // Search text is looked for as it is typed, a lone bracket included.
        val searched = mutableStateOf<Bitmap?>(null)
        // The loader puts its bitmap into the searched state, which is read after runBlocking
        // returns.
        runBlocking { PdfPageBitmapLoader(viewModel, 0, 1f, mutableStateOf("(1"), searched) }
        assertFalse(plain.contentEquals(searched.value!!.pixels()))
    }

    @Test
    fun passwordIsAskedForAndChecked() {
        val uri = makePdf(activity, listOf("Secret"), password = "right")
        // A missing and a wrong password both give a SecurityException and leave the view model
        // not ready; the same view model then opens with the right one.
        assertTrue(open(uri) is SecurityException)
        assertTrue(open(uri, "wrong") is SecurityException)
        assertFalse(viewModel.mReady)
        assertNull(open(uri, "right"))
        assertEquals(1, viewModel.mPageCount)
    }

    @Test
    fun aFileThatIsNoPdfGivesAnotherError() {
        // A text file named .pdf must fail with an error other than SecurityException, so it is
        // told apart from a password request.
        val file = File(activity.cacheDir, "notes.pdf").apply { writeText("just text") }
        val error = open(Uri.fromFile(file))
        assertNotNull(error)
        assertFalse(error is SecurityException)
    }

    @Test
    fun metadataHoldsTitleAndAuthor() {
        open(makePdf(activity, listOf("x"), title = "Manual"))
        // getPdfMeta gives one "Key: value" line per field, and a field the document lacks gives
        // no line.
        val meta = viewModel.getPdfMeta().lines()
        assertTrue(meta.contains("Title: Manual"))
        assertTrue(meta.contains("Author: Author of Manual"))
        assertFalse(meta.any { it.startsWith("Subject") })
    }

    @Test
    fun sharedPageIsAReadablePng() {
        open(makePdf(activity, listOf("Share me")))
        viewModel.sharePage(activity, 0)
        // Robolectric records started Activities instead of launching them; the chooser carries
        // the send intent under EXTRA_INTENT.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/png", send.type)
        val stream = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content", stream.scheme)
        val png = activity.contentResolver.openInputStream(stream)!!.use { BitmapFactory.decodeStream(it) }
        assertEquals(600, png.width)
    }
}
