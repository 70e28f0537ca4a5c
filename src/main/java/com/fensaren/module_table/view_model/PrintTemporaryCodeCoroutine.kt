/*
 * Prints a temporary table code in two network steps. It fetches the print content for code and
 * printKey, then the receipt template for temporary table codes. Only when both succeed does it
 * hand them to the print job dispatcher. The shop id is read from the shop repository again for
 * each request.
 */
package com.fensaren.module_table.view_model

import app.common.util.ShopUtil
import app.common.util.ToastHelper
import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_table.R
import print.template.PrinterJobDispatcher

class PrintTemporaryCodeCoroutine(
    private val viewModel: TableViewModel,
    private val code: String,
    private val printKey: String,
    private val temporaryCode: String
) {
    /**
     * orderNum, printer and kitchenSetting are forwarded unchanged to the dispatcher.
     */
    suspend operator fun invoke(
        orderNum: Int,
        printStatus: String,
        printer: PrinterEntity,
        kitchenSetting: KitchenSetting
    ) {
        //查询需要打印的内容
        val contentResult = viewModel.tableRepository.queryTemporaryCodePrintContent(
            code, printKey, ShopUtil.getShopId2(viewModel.shopRepository)
        )
        // If the content query fails, nothing is printed and a network error is shown.
        if (contentResult.isFailure) ToastHelper.showNetworkError()
        when {
            contentResult.isSuccess -> {
                val printContent = contentResult.getOrThrow()
                // The template is requested only after the content query has succeeded, so a
                // content failure skips this request entirely.
                val result = viewModel.printerRepository.queryReceiptsTemplateDetail(
                    ShopUtil.getShopId2(viewModel.shopRepository), url = "temporary_table_code"
                )
                when {
                    //无网络情况下显示请求失败
                    result.isSuccess -> {
                        val model = result.getOrThrow()
                        ToastHelper.showSuccessRes(R.string.printer_printing)
                        //查询需要打印的所有菜品信息并做对应打印操作
                        PrinterJobDispatcher.queryContentAndPrint(
                            printRepository = viewModel.printerRepository,
                            orderNum = orderNum,
                            tableMap = mapOf(),
                            templateModel = model,
                            printer,
                            kitchenSetting,
                            lPrintJsonContent = listOf(printContent),
                            temporaryDishesQueueName = temporaryCode
                        )
                    }
                }
                if (result.exceptionOrNull() != null) {
                    ToastHelper.showNetworkError()
                }
            }
        }
    }
}
