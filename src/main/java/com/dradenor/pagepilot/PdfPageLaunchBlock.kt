/*
 * Starts loading one page's bitmap on the IO dispatcher inside the caller's scope, handing
 * loadPageBitmap the holders for the current page index, search text and bitmap.
 */
package com.dradenor.pagepilot

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import com.dradenor.pagepilot.viewmodel.PdfViewerViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private fun PdfPageLaunchBlock(
    coroutineScope: CoroutineScope,
    index: Int,
    viewModel: PdfViewerViewModel,
    currentPageIndexState: MutableState<Int>,
    searchState: MutableState<String>,
    bitmapState: MutableState<Bitmap?>
) {
    // The job is a child of the given scope, so it is cancelled along with that scope.
    coroutineScope.launch(Dispatchers.IO) {
        // The state holders are passed rather than their values, so loadPageBitmap reads them as
        // they stand when it runs.
        loadPageBitmap(
            index = index,
            viewModel = viewModel,
            currentPageIndex = currentPageIndexState,
            search = searchState,
            bitmap = bitmapState
        )
    }
}
