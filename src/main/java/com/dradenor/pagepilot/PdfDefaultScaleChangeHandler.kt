/*
 * Builds a scale-change callback for one page, where each call launches an IO coroutine that
 * re-renders the page at the new scale with no search pattern.
 */
package com.dradenor.pagepilot

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import com.dradenor.pagepilot.viewmodel.PdfViewerViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private fun PdfDefaultScaleChangeHandler(
    coroutineScope: CoroutineScope,
    viewModel: PdfViewerViewModel,
    index: Int,
    bitmapState: MutableState<Bitmap?>
): (Float) -> Unit = { scale ->
    coroutineScope.launch(Dispatchers.IO){
        // Earlier launches are not cancelled, so whichever render finishes last sets the bitmap.
        PdfDefaultPageBitmapLoader(
            viewModel = viewModel,
            index = index,
            scale = scale,
            bitmapState = bitmapState
        )
    }
}
