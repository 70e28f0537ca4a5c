/*
 * Callback that shows the printing-in-progress info toast when invoked. The companion holds one
 * shared instance for reuse.
 */
package com.fensaren.module_webview.view_model

import app.common.util.ToastHelper
import com.fensaren.module_webview.R

internal class PrintingToastOnFinishAction : () -> Unit {
    override fun invoke() {
        ToastHelper.instance.showInfoRes(R.string.printer_printing)
    }
    companion object {
        val instance = PrintingToastOnFinishAction()
    }
}
