/*
 * Thin helpers that write a page index or bitmap into, or read the search text out of, Compose
 * MutableState holders that readers recompose from.
 */
package com.dradenor.pagepilot

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState

internal fun setCurrentPageIndex(currentPageIndex: MutableState<Int>, pageIndex: Int) {
    currentPageIndex.value = pageIndex
}

internal fun currentSearch(search: MutableState<String>): String = search.value

internal fun updateBitmap(bitmap: MutableState<Bitmap?>, pageBitmap: Bitmap?) {
    bitmap.value = pageBitmap
}
