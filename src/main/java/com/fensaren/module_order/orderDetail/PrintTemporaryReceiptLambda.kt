package com.fensaren.module_order.orderDetail

import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_order.R
import print.template.PrinterJobDispatcher
import app.common.util.ShopUtil
import app.common.util.ToastHelper

/**
 * Per-printer action of printTemporaryCode. Loads the temporary code print content and
 * the "temporary_table_code" receipt template, then prints on the given printer.
 * Shows a failure toast when the template cannot be loaded.
 */
internal class PrintTemporaryReceiptLambda(
    private val orderDetailViewModel: OrderDetailViewModel,
    private val tableCode: String,
    private val locale: String
) : suspend (Int, String, PrinterEntity, KitchenSetting?) -> Unit {

    override suspend fun invoke(
        step: Int,
        name: String,
        model: PrinterEntity,
        kitchenSetting: KitchenSetting?
    ) {
        // Content is fetched again on every call, so once for each printer.
        val contentResult = orderDetailViewModel.tableRepository.queryTemporaryCodePrintContent(tableCode, locale, ShopUtil.getShopId2(orderDetailViewModel.shopRepository))
        // A content failure shows a failure toast and returns, like a template failure.
        if (!contentResult.isSuccess) {
            ToastHelper.showFailure()
            return
        }
        val outerContent = contentResult.getOrThrow()
        val templateResult = orderDetailViewModel.printerRepository.queryReceiptsTemplateDetail(ShopUtil.getShopId2(orderDetailViewModel.shopRepository), "temporary_table_code")
        if (templateResult.isSuccess) {
            val tpl = templateResult.getOrThrow()
            // The toast is shown before dispatching, so it appears even if the print job itself
            // fails.
            ToastHelper.showSuccessRes(R.string.printer_printing)
            // The content is wrapped as a single-element list.
            PrinterJobDispatcher.printTemporaryReceipt(
                orderDetailViewModel.printerRepository,
                step,
                emptyMap(),
                tpl,
                model,
                kitchenSetting,
                listOf(outerContent)
            )
        } else {
            ToastHelper.showFailure()
        }
    }
}
