/*
 * Renders the pager's current page at scale 2.0 and shares it through the view model, sharing
 * nothing when rendering returns null.
 */
package com.dradenor.pagepilot

import android.content.Context
import androidx.compose.foundation.pager.PagerState
import com.dradenor.pagepilot.viewmodel.PdfViewerViewModel

private suspend fun PdfShareCurrentPage(
    viewModel: PdfViewerViewModel,
    pagerState: PagerState,
    context: Context
) {
    val page = viewModel.getPageBitmap(pagerState.currentPage, 2.0)
    page?.let { viewModel.shareBitmap(context, it) }
}
