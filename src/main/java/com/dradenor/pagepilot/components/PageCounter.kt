/*
 * Renders the page counter as white text inside a coloured pill with 12 dp corners. The caller's
 * modifier comes first, then the background, then the padding, so the 10 dp by 4 dp padding sits
 * inside the coloured shape rather than outside it.
 */
package com.dradenor.pagepilot.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** Shows "currentPage / totalPage" on the background colour. */
@Composable
fun PageCounter(modifier: Modifier, currentPage: Int, totalPage: Int, backgroundColor: Color) {
    Text(
        text = "$currentPage / $totalPage",
        color = Color.White,
        modifier = modifier
            .background(backgroundColor, RoundedCornerShape(12.dp))
            .padding(horizontal = 10.dp, vertical = 4.dp)
    )
}
