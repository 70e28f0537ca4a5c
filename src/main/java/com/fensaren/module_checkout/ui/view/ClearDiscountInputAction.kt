/*
 * Singleton callable that empties the shared toast text value when invoked.
 */
package com.fensaren.module_checkout.ui.view

import app.common.ui.ToastManager

internal data object ClearDiscountInputAction : () -> Unit {
    override fun invoke() {
        ToastManager.toastText.value = ""
    }
}
