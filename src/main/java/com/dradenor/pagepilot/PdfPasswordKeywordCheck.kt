/*
 * Sets the password-dialog flag when an error message mentions encryption or password in any case,
 * and otherwise leaves the flag unchanged.
 */
package com.dradenor.pagepilot

import androidx.compose.runtime.MutableState

private fun PdfPasswordKeywordCheck(message: String, showPasswordDialog: MutableState<Boolean>) {
    if (message.lowercase().contains("encryption") || message.lowercase().contains("password")) {
        showPasswordDialog.value = true
    }
}
