/*
 * Prints the given map through the shop's "order_type_convert" receipt template. The template is
 * looked up first. Only when the lookup succeeds is a printing toast shown and the job dispatched
 * to the chosen printer and kitchen setting. A failed lookup shows an error toast and prints
 * nothing.
 */
package com.fensaren.module_order.orderDetail

import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_order.R
import print.template.PrinterJobDispatcher
import app.common.util.ShopUtil
import app.common.util.ToastHelper

class PrintOrderTypeConvertCoroutine(
    private val viewModel: OrderDetailViewModel,
    private val map: Map<String, Any>
) {

    suspend fun createAndInvoke(
        saveExitFlag: Int,
        orderTypeText: String,
        selectedPrinter: PrinterEntity,
        selectedKitchen: KitchenSetting
    ) {
        val printerRepository = viewModel.printerRepository
        val shopId = ShopUtil.getShopId2(viewModel.shopRepository)
        val result = printerRepository.queryReceiptsTemplateDetail(
            shopId,
            "order_type_convert"
        )
        result.onSuccess { template ->
            ToastHelper.instance.showSuccessRes(R.string.printer_printing)
            // The map goes in as a one-element list with an empty customer map, so it is the only
            // data the template renders.
            PrinterJobDispatcher.instance.dispatchPrintJob(
                repository = viewModel.printerRepository,
                saveExitFlag = saveExitFlag,
                customerMapOrigin = emptyMap(),
                template = template,
                selectedPrinter = selectedPrinter,
                selectedKitchen = selectedKitchen,
                items = listOf(map)
            )
        }.onFailure {
            ToastHelper.instance.showErrorMessage()
        }
    }
}
