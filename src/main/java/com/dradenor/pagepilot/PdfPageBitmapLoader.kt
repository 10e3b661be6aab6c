package com.dradenor.pagepilot

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import com.dradenor.pagepilot.viewmodel.PdfViewerViewModel

internal suspend fun PdfPageBitmapLoader(
    viewModel: PdfViewerViewModel,
    index: Int,
    scale: Float,
    searchState: MutableState<String>,
    bitmapState: MutableState<Bitmap?>
) {
    // The search text is matched as literal text, case-insensitively
    // A null result replaces whatever bitmap was shown before.
    bitmapState.value = viewModel.getPageBitmap(index, scale.toDouble(), "(?i)" + Regex.escape(searchState.value))
}
