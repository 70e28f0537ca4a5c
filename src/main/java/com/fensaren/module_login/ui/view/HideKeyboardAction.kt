/*
 * Hides the software keyboard when invoked; a null controller makes it a no-op.
 */
package com.fensaren.module_login.ui.view

import androidx.compose.ui.platform.SoftwareKeyboardController

class HideKeyboardAction(private val controller: SoftwareKeyboardController?) : () -> Unit {
    override fun invoke() {
        controller?.hide()
    }
}
