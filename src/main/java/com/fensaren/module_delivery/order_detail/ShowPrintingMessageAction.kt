/*
 * Stateless singleton callback that shows the printer_printing string resource as a success toast.
 */
package com.fensaren.module_delivery.order_detail

import app.common.util.ToastHelper
import com.fensaren.module_delivery.R

internal object ShowPrintingMessageAction : Function0<kotlin.Unit> {
    override fun invoke() {
        ToastHelper.showSuccessRes(R.string.printer_printing)
    }
}
