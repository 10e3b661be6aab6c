/*
 * Non-suspending version of loadPageBitmap: it marks a page as current right away, then renders it
 * at scale 1.5 with the search text highlighted on the IO dispatcher and passes the bitmap to
 * updateBitmap.
 */
package com.dradenor.pagepilot

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import com.dradenor.pagepilot.viewmodel.PdfViewerViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal fun selectPageAndLoad(
    index: Int,
    coroutineScope: CoroutineScope,
    currentPageIndex: MutableState<Int>,
    viewModel: PdfViewerViewModel,
    search: MutableState<String>,
    bitmap: MutableState<Bitmap?>
) {
    // This runs before the launch, so the page index changes on the caller's thread before any
    // rendering starts.
    setCurrentPageIndex(currentPageIndex = currentPageIndex, pageIndex = index)
    coroutineScope.launch(Dispatchers.IO) {
        // "(?i)" makes the highlight match case-insensitive
        val pageBitmap = viewModel.getPageBitmap(
            pageIndex = index,
            scale = 1.5,
            highlighted = "(?i)${Regex.escape(currentSearch(search))}"
        )
        updateBitmap(bitmap, pageBitmap)
    }
}
