/*
 * Shows a bottom card that slides in and out, with a close button, a text button that shares a
 * file URI and an icon share button. The caller owns all state: it sets expanded and handles each
 * click through the three callbacks, which this composable only forwards.
 */
package com.dradenor.pagepilot.components

import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun BottomBarShare(
    modifier: Modifier,
    expanded: Boolean,
    fileuri : Uri,
    bitmap: Bitmap? = null,
    sharebuttontitle : String? = "Share",
    onCloseClicked: () -> Unit = {},
    onShareFileClicked: (Uri) -> Unit = {},
    onShareBitmapClicked: () -> Unit = {},
) {
    // The card starts and ends half its own height below its resting place, so a 200 px card
    // slides 100 px.
    AnimatedVisibility(
        visible = expanded,
        modifier = modifier,
        enter = slideInVertically(initialOffsetY = { it / 2 }),
        exit = slideOutVertically(targetOffsetY = { it / 2 })
    ){
        Card(
            shape = RoundedCornerShape(topStart = 10.dp, topEnd = 10.dp)
        ) {
            Column {
                Row {
                    IconButton(onClick = { onCloseClicked() }) {
                        Icon(imageVector = Icons.Default.Close, contentDescription = null)
                    }
                }
                Row {
                    // Passes the fileuri given to this composable, and a null title shows an empty
                    // label.
                    Button(onClick = { onShareFileClicked(fileuri) }) {
                        Text(text = sharebuttontitle ?: "")
                    }
                    // This callback gets no argument, so the caller decides what it shares.
                    IconButton(onClick = { onShareBitmapClicked() }) {
                        Icon(imageVector = Icons.Default.Share, contentDescription = null)
                    }
                }
            }
        }
    }
}
