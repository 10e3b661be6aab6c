/*
 * Builds a callback that re-renders one fixed page on the IO dispatcher at each scale it receives,
 * highlighting the search text case-insensitively, then passes the bitmap to updateBitmap.
 */
package com.dradenor.pagepilot

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import com.dradenor.pagepilot.viewmodel.PdfViewerViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private fun ScaleSearchLoader(
    coroutineScope: CoroutineScope,
    viewModel: PdfViewerViewModel,
    index: Int,
    search: MutableState<String>,
    bitmap: MutableState<Bitmap?>
): (Float) -> Unit = { scale ->
    coroutineScope.launch(Dispatchers.IO) {
        // search.value is read when the coroutine runs, so the text at that moment is highlighted.
        val pageBitmap = viewModel.getPageBitmap(
            pageIndex = index,
            scale = scale.toDouble(),
            highlighted = "(?i)${Regex.escape(search.value)}"
        )
        updateBitmap(bitmap, pageBitmap)
    }
}
