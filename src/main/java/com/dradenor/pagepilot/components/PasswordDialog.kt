/*
 * Shows a modal dialog that asks the user for one line of text and returns it through callbacks.
 * The typed text lives in remembered Compose state inside PasswordDialog. The confirm button
 * passes the current text to OnConfirmation, and both the dismiss button and a dismiss request
 * from outside call OnDismissRequest.
 */
package com.dradenor.pagepilot.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

@Preview
@Composable
fun PasswordDialogPreview() {
    // Relies on the default no-op callbacks, so both buttons do nothing here.
    PasswordDialog("Alert", "Password required")
}

@Composable
fun PasswordDialog(
    dialogTitle:String,
    dialogText:String,
    OnDismissRequest:() -> Unit = {},
    OnConfirmation:(password:String) -> Unit = {},
) {
    // Kept across recompositions, but starts empty again once the dialog leaves composition and is
    // shown anew.
    var value by remember { mutableStateOf("") }
    // Neither button hides the dialog itself, so the caller must stop composing it from its
    // callbacks.
    AlertDialog(
        onDismissRequest = { OnDismissRequest() },
        confirmButton = {
            TextButton(
                onClick =  { OnConfirmation(value) }
            ) {
                Text("Confirm")
            }
        },
        dismissButton = {

            TextButton(
                onClick = { OnDismissRequest() }
            ) {
                Text("Dismiss")
            }
        },
        title = {
            Text(text = dialogTitle)
        },
        text = {
            Column(
                modifier = Modifier.padding(horizontal = 8.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(dialogText)
                // Each edit replaces value and recomposes the field with the new text.
                TextField(
                    value = value,
                    onValueChange = { value = it },
                    singleLine = true
                )
            }
        }
    )
}
