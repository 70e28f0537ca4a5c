/*
 * Prints a converted order. It fetches the shop's "order_type_convert" receipt template from the
 * printer repository. On success it shows a printing toast and dispatches a single job whose data
 * list holds only changedOrder. A failed lookup shows an error toast instead.
 */
package com.fensaren.orderpin.main

import app.common.util.ShopUtil
import app.common.util.ToastHelper
import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.orderpin.R
import print.template.PrinterJobDispatcher

@Suppress("ComplexMethod", "UNUSED_PARAMETER")
suspend fun printOrderTypeConvert(
    model: MainViewModel,
    changedOrder: Map<String, Any>,
    printSize: Int,
    templateId: String,
    printer: PrinterEntity,
    kitchenSetting: KitchenSetting
) {
    val template = model.printerRepository.queryReceiptsTemplateDetail(ShopUtil.getShopId2(model.shopRepository), "order_type_convert")
    template
        .onSuccess {
            ToastHelper.showToast(R.string.printer_printing)
            PrinterJobDispatcher.dispatch(model.printerRepository, printSize, mapOf(), it, printer, kitchenSetting, listOf(changedOrder))
        }
    if (template.isFailure) {
        ToastHelper.showError()
    }
}
