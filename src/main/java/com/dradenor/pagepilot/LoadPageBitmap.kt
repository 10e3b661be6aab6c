/*
 * Suspends in the caller's coroutine to mark a page as current, render it at scale 1.5 with search
 * matches highlighted, and hand the bitmap to updateBitmap.
 */
package com.dradenor.pagepilot

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import com.dradenor.pagepilot.viewmodel.PdfViewerViewModel

internal suspend fun loadPageBitmap(
    index: Int,
    viewModel: PdfViewerViewModel,
    currentPageIndex: MutableState<Int>,
    search: MutableState<String>,
    bitmap: MutableState<Bitmap?>
) {
    setCurrentPageIndex(currentPageIndex = currentPageIndex, pageIndex = index)
    // Regex.escape makes the search text match literally, so symbols like dots are not read as
    // regex syntax.
    val pageBitmap = viewModel.getPageBitmap(
        pageIndex = index,
        scale = 1.5,
        highlighted = "(?i)${Regex.escape(currentSearch(search))}"
    )
    updateBitmap(bitmap, pageBitmap)
}
