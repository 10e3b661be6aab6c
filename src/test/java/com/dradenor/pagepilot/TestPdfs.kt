/*
 * Builds small PDFs for the tests with PDFBox. Each list becomes a 300 by 300 pt page with one 24
 * pt Helvetica line per entry. A title, an author derived from it and password encryption are
 * optional, and the result is saved to a temporary file in the cache.
 */
package com.dradenor.pagepilot

import android.content.Context
import android.net.Uri
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle
import com.tom_roush.pdfbox.pdmodel.encryption.AccessPermission
import com.tom_roush.pdfbox.pdmodel.encryption.StandardProtectionPolicy
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font
import java.io.File

/** Writes a PDF with one page a line list (each line 40 pt below the last), as a file:// Uri. */
fun makePdf(context: Context, vararg pages: List<String>, password: String? = null, title: String? = null): Uri {
    PDFBoxResourceLoader.init(context)
    val file = File.createTempFile("test", ".pdf", context.cacheDir)
    PDDocument().use { doc ->
        for (lines in pages) {
            val page = PDPage(PDRectangle(300f, 300f))
            doc.addPage(page)
            PDPageContentStream(doc, page).use { stream ->
                lines.forEachIndexed { i, line ->
                    stream.beginText()
                    stream.setFont(PDType1Font.HELVETICA, 24f)
                    // PDF y grows upward, so the lines step down from the top: entry 0 sits at y
                    // 250 and entry 2 at 170.
                    stream.newLineAtOffset(20f, 250f - 40f * i)
                    stream.showText(line)
                    stream.endText()
                }
            }
        }
        doc.documentInformation.title = title
        doc.documentInformation.author = title?.let { "Author of $it" }
        // Encrypts with a 128-bit key; the user password given here is needed to open the file,
        // and the fixed owner password is separate from it.
        password?.let { doc.protect(StandardProtectionPolicy("owner", it, AccessPermission()).apply { encryptionKeyLength = 128 }) }
        doc.save(file)
    }
    return Uri.fromFile(file)
}
