/*
 * Prints a whole order in two steps, both scoped to the shop id read from the shop repository and
 * both converting the order type through PrinterHelper.toCustomerOrderType. The command sent first
 * carries the order's id as its subOrderId, saveExitFlag as the copy count and the order type text
 * as its label.
 */
package com.fensaren.module_order.orderDetail

import command.PrinterCommandSender
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.PrinterEntity
import app.printer.helper.PrinterHelper
import app.common.util.ShopUtil

class PrintOrderCoroutine(
    private val viewModel: OrderDetailViewModel,
    private val orderDetail: OrderDetailModel
) {

    suspend fun createAndInvoke(
        saveExitFlag: Int,
        orderTypeText: String,
        selectedPrinter: PrinterEntity,
        selectedKitchen: KitchenSetting
    ) {
        val shopId = ShopUtil.getShopId2(viewModel.shopRepository)
        PrinterCommandSender.sendPrintCommand(
            shopId = shopId,
            orderId = "",
            subOrderId = orderDetail.orderId,
            orderType = PrinterHelper.toCustomerOrderType(orderDetail.orderType),
            copyCount = saveExitFlag,
            extraContent = "",
            subOrderNumber = 0,
            subOrderLabel = orderTypeText
        )

        val repo = viewModel.printerRepository
        val shopId2 = ShopUtil.getShopId2(viewModel.shopRepository)
        // The second step fetches the order's content and prints it to the chosen printer and
        // kitchen setting, again with saveExitFlag as the copy count.
        repo.queryContentAndPrint(
            shopId2,
            orderDetail.orderId,
            orderType = PrinterHelper.toCustomerOrderType(orderDetail.orderType),
            printer = selectedPrinter,
            copyCount = saveExitFlag,
            kitchenSetting = selectedKitchen
        )
    }
}
