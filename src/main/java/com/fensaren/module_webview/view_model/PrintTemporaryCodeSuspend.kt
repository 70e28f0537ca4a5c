/*
 * Prints a temporary table code with the shop's stored receipt template on the given printer. It
 * shows a printing toast on success and a failure toast otherwise.
 */
package com.fensaren.module_webview.view_model

import app.common.util.ToastHelper
import print.template.PrinterJobDispatcher
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_webview.R

internal suspend fun printTemporaryCodeSuspend(
    model: CommonWebViewViewModel,
    shopCode: String,
    data: Map<String, Any>,
    entity: PrinterEntity
) {
    // Looks the template up by shop code and a fixed template key. The result holds either the
    // template or an exception.
    val detail =
        model.printerRepository.queryReceiptsTemplateDetail(shopCode, "temporary_table_code")
    if (detail.isSuccess) {
        val t = detail.getOrThrow()
        // Prints one copy with empty preview data. The caller's data map is the only guest entry.
        PrinterJobDispatcher.printTemplate(
            repository = model.printerRepository,
            receiptCount = 1,
            previewDataMap = mapOf(),
            templateModel = t,
            printerModel = entity,
            null,
            guestsDataMap = listOf(data)
        )
        ToastHelper.instance.showInfoRes(R.string.printer_printing)
    }
    if (detail.exceptionOrNull() != null) {
        ToastHelper.instance.showFailure()
    }
}
