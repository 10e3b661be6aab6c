/*
 * Renders a page at the given scale through the view model and writes the result, null included,
 * into the bitmap state.
 */
package com.dradenor.pagepilot

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import com.dradenor.pagepilot.viewmodel.PdfViewerViewModel

internal suspend fun PdfDefaultPageBitmapLoader(
    viewModel: PdfViewerViewModel,
    index: Int,
    scale: Float,
    bitmapState: MutableState<Bitmap?>
) {
    bitmapState.value = viewModel.getPageBitmap(index, scale.toDouble())
}
