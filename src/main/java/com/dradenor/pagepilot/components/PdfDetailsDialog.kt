/*
 * Shows a titled text in an alert dialog; its Close button and any dismiss request both call
 * onDismiss, so the caller alone decides when it disappears.
 */
package com.dradenor.pagepilot.components

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

@Composable
fun PdfDetailsDialog(title: String, text: String, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text("Close") } },
        title = { Text(title) },
        text = { Text(text) }
    )
}
