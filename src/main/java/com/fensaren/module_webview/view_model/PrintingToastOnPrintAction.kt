/*
 * Callback that shows the same printing-in-progress info toast as the finish variant. The
 * companion holds one shared instance.
 */
package com.fensaren.module_webview.view_model

import app.common.util.ToastHelper
import com.fensaren.module_webview.R

internal class PrintingToastOnPrintAction : () -> Unit {
    override fun invoke() {
        ToastHelper.instance.showInfoRes(R.string.printer_printing)
    }
    companion object {
        val instance = PrintingToastOnPrintAction()
    }
}
