/*
 * Saves a last-visited page for a file URI, reads it back, overwrites it and checks that an
 * unknown URI has no entry.
 */
package com.dradenor.pagepilot.data

import androidx.test.core.app.ApplicationProvider
import com.dradenor.pagepilot.data.pdfvisited.PdfVisitedRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PdfVisitedRepositoryTest {
    private val repo = PdfVisitedRepository(
        DatabaseUtil.getDatabaseInstance(ApplicationProvider.getApplicationContext()).pdfVisitedDao
    )

    @Test
    fun savedPageReadsBackAndSavingAgainReplacesIt() = runBlocking {
        repo.saveVisitedPage("file:///books/a.pdf", 4)
        assertEquals(4, repo.getVisitedPage("file:///books/a.pdf"))
        // A second save for the same URI replaces the stored page instead of keeping the first.
        repo.saveVisitedPage("file:///books/a.pdf", 7)
        assertEquals(7, repo.getVisitedPage("file:///books/a.pdf"))
        // A URI that was never saved reads back as null, not as page 0.
        assertNull(repo.getVisitedPage("file:///books/unknown.pdf"))
    }
}
