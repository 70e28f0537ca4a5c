/*
 * Hides the software keyboard on invocation and does nothing when the controller is null.
 */
package com.fensaren.module_login.ui.view

import androidx.compose.ui.platform.SoftwareKeyboardController

class HideKeyboardOnSubmitAction(private val controller: SoftwareKeyboardController?) : () -> Unit {
    override fun invoke() {
        controller?.hide()
    }
}
