/*
 * Builds a scale-change callback for one page that re-renders it on the IO dispatcher, passing the
 * search text as a case-insensitive literal pattern.
 */
package com.dradenor.pagepilot

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import com.dradenor.pagepilot.viewmodel.PdfViewerViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private fun PdfScaleChangeHandler(
    coroutineScope: CoroutineScope,
    viewModel: PdfViewerViewModel,
    index: Int,
    searchState: MutableState<String>,
    bitmapState: MutableState<Bitmap?>
): (Float) -> Unit = { scale ->
    coroutineScope.launch(Dispatchers.IO){
        // The search text is read when the coroutine runs, not when the callback was built, so
        // later search edits apply.
        PdfPageBitmapLoader(
            viewModel = viewModel,
            index = index,
            scale = scale,
            searchState = searchState,
            bitmapState = bitmapState
        )
    }
}
