/*
 * Resets ToastManager.toastText to an empty string when invoked as a no-argument callback.
 */
package com.fensaren.orderpin.main.ui.view

import app.common.ui.ToastManager

internal object ClearInputAction : () -> Unit {
    override fun invoke() {
        ToastManager.toastText.value = ""
    }
}
