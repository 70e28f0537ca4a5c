/*
 * Shared callback that shows the printer-printing success toast from string resources each time it
 * runs.
 */
package com.fensaren.module_order.orderDetail

import com.fensaren.module_order.R
import kotlin.jvm.functions.Function0
import app.common.util.ToastHelper

object ShowPrintingToastAction : Function0<Unit> {
    override fun invoke() {
        ToastHelper.instance.showSuccessRes(R.string.printer_printing)
    }
}
