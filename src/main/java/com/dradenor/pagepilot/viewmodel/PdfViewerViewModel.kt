package com.dradenor.pagepilot.viewmodel

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.net.Uri
import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModel
import com.dradenor.pagepilot.TAG_PDFTOOL
import com.dradenor.pagepilot.data.pdfvisited.PdfVisitedRepository
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.encryption.InvalidPasswordException
import com.tom_roush.pdfbox.rendering.PDFRenderer
import com.tom_roush.pdfbox.text.PDFTextStripper
import com.tom_roush.pdfbox.text.TextPosition
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileNotFoundException
import java.text.DateFormat

/** The authority of the FileProvider that the library's manifest declares. */
const val FILE_PROVIDER_AUTHORITY = "com.dradenor.pagepilot.fileprovider"

/**
 * Holds the open PDF document and does the PDF work for PdfView: opening, rendering pages with
 * search highlights, the saved page per file, metadata and sharing.
 */
class PdfViewerViewModel(private val repository: PdfVisitedRepository) : ViewModel() {
    var mReady by mutableStateOf(false)
        private set
    var mPageCount by mutableIntStateOf(0)
        private set

    // PDFBox documents are not thread-safe: every use of the document holds this lock.
    private val lock = Any()
    private var document: PDDocument? = null

    /**
     * Opens the document; result gets null, a SecurityException for a missing or wrong password,
     * or the error that stopped the opening.
     */
    fun initialize(context: Context, uri: Uri, password: String?, result: (Throwable?) -> Unit) {
        try {
            PDFBoxResourceLoader.init(context.applicationContext)
            val opened = context.contentResolver.openInputStream(uri)?.use {
                if (password == null) PDDocument.load(it) else PDDocument.load(it, password)
            } ?: throw FileNotFoundException("Cannot open $uri")
            synchronized(lock) {
                document?.close()
                document = opened
            }
            mPageCount = opened.numberOfPages
            mReady = true
            result(null)
        } catch (e: InvalidPasswordException) {
            result(SecurityException(e.message, e))
        } catch (e: Exception) {
            Log.e(TAG_PDFTOOL, "Cannot open $uri", e)
            result(e)
        }
    }

    suspend fun getLastVisitedPage(uri: Uri): Int = repository.getVisitedPage(uri.toString()) ?: 0

    /**
     * Runs outside viewModelScope, so the page reaches the database after the view model is cleared.
     */
    fun saveVisitedPage(uri: Uri, page: Int) {
        CoroutineScope(Dispatchers.IO).launch { repository.saveVisitedPage(uri.toString(), page) }
    }

    /**
     * Renders the page at the scale; every non-empty match of the highlighted pattern in the page's
     * text gets a translucent box over its characters. Null when the page can't be rendered.
     */
    fun getPageBitmap(pageIndex: Int, scale: Double, highlighted: String? = null): Bitmap? =
        synchronized(lock) {
            val doc = document ?: return null
            try {
                val bitmap = PDFRenderer(doc).renderImage(pageIndex, scale.toFloat())
                if (highlighted != null) {
                    drawHighlights(doc, pageIndex, Regex(highlighted), Canvas(bitmap), scale.toFloat())
                }
                bitmap
            } catch (e: Exception) {
                Log.e(TAG_PDFTOOL, "Cannot render page $pageIndex", e)
                null
            }
        }

    private fun drawHighlights(doc: PDDocument, pageIndex: Int, pattern: Regex, canvas: Canvas, scale: Float) {
        // One entry per character of the text; null for the separator between words and lines.
        val text = StringBuilder()
        val positions = ArrayList<TextPosition?>()
        val stripper = object : PDFTextStripper() {
            override fun writeString(string: String?, textPositions: MutableList<TextPosition>) {
                for (position in textPositions) {
                    position.unicode.forEach { text.append(it); positions.add(position) }
                }
                text.append(' ')
                positions.add(null)
            }
        }
        stripper.sortByPosition = true
        stripper.startPage = pageIndex + 1
        stripper.endPage = pageIndex + 1
        stripper.getText(doc)
        val paint = Paint().apply { color = HIGHLIGHT_COLOR }
        for (match in pattern.findAll(text)) {
            for (i in match.range) {
                val position = positions[i] ?: continue
                val descriptor = position.font.fontDescriptor
                val size = position.textMatrix.scalingFactorY
                val ascent = (descriptor?.ascent ?: 800f) / 1000f * size
                val descent = (descriptor?.descent ?: -200f) / 1000f * size
                canvas.drawRect(
                    RectF(
                        position.xDirAdj * scale,
                        (position.yDirAdj - ascent) * scale,
                        (position.xDirAdj + position.widthDirAdj) * scale,
                        (position.yDirAdj - descent) * scale
                    ),
                    paint
                )
            }
        }
    }

    /** The page as PdfView shows it, with the search text highlighted case-insensitively. */
    suspend fun openPage(index: Int, search: String = ""): Bitmap? = withContext(Dispatchers.IO) {
        getPageBitmap(index, PAGE_SCALE, if (search.isEmpty()) null else "(?i)" + Regex.escape(search))
    }

    /** The metadata, one field a line, unset fields left out. */
    fun getPdfMeta(): String = synchronized(lock) {
        val doc = document ?: return ""
        val info = doc.documentInformation
        val dates = DateFormat.getDateTimeInstance()
        listOfNotNull(
            info.title?.let { "Title: $it" },
            info.author?.let { "Author: $it" },
            info.subject?.let { "Subject: $it" },
            info.keywords?.let { "Keywords: $it" },
            info.creator?.let { "Creator: $it" },
            info.producer?.let { "Producer: $it" },
            info.creationDate?.let { "Created: ${dates.format(it.time)}" },
            info.modificationDate?.let { "Modified: ${dates.format(it.time)}" },
            "Pages: ${doc.numberOfPages}"
        ).joinToString("\n")
    }

    fun sharePdfFile(context: Context, uri: Uri) = share(context, uri, "application/pdf")

    fun sharePage(context: Context, pageIndex: Int) {
        getPageBitmap(pageIndex, 2.0)?.let { shareBitmap(context, it) }
    }

    /** Writes the bitmap as PNG into the cache and shares it through the library's FileProvider. */
    fun shareBitmap(context: Context, bitmap: Bitmap) {
        val file = File(context.cacheDir, "shared_page.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        share(context, FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file), "image/png")
    }

    private fun share(context: Context, uri: Uri, mimeType: String) {
        val send = Intent(Intent.ACTION_SEND)
            .setType(mimeType)
            .putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(Intent.createChooser(send, null))
    }

    override fun onCleared() {
        synchronized(lock) { document?.close() }
    }

    private companion object {
        const val PAGE_SCALE = 1.5
        const val HIGHLIGHT_COLOR = 0x66FFD600
    }
}
