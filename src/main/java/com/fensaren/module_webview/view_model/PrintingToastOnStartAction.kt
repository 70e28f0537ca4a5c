/*
 * Callback that shows the same printing-in-progress toast as the finish and print variants. The
 * companion exposes one shared instance.
 */
package com.fensaren.module_webview.view_model

import app.common.util.ToastHelper
import com.fensaren.module_webview.R

internal class PrintingToastOnStartAction : () -> Unit {
    override fun invoke() {
        ToastHelper.instance.showInfoRes(R.string.printer_printing)
    }
    companion object {
        val instance = PrintingToastOnStartAction()
    }
}
