/*
 * Builds a callback that re-renders one fixed page on the IO dispatcher at each scale it receives,
 * with no search highlight, and passes the result to updateBitmap.
 */
package com.dradenor.pagepilot

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import com.dradenor.pagepilot.viewmodel.PdfViewerViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The page index is fixed when the callback is built, and only the scale changes per call.
 */
private fun ScaleLoader(
    coroutineScope: CoroutineScope,
    viewModel: PdfViewerViewModel,
    index: Int,
    bitmap: MutableState<Bitmap?>

): (Float) -> Unit = { scale ->
    coroutineScope.launch(Dispatchers.IO) {
        val pageBitmap = viewModel.getPageBitmap(
            pageIndex = index,
            scale = scale.toDouble()
        )
        updateBitmap(bitmap, pageBitmap)
    }
}
