/*
 * Prints one sub-order in two steps, both scoped to the shop id from the shop repository and
 * converting the order's type with PrinterHelper.toCustomerOrderType. It first sends a print
 * command keyed by the sub-order's id and labelled with the order type text. It then has the
 * printer repository fetch and print that sub-order's content under its parent order id.
 */
package com.fensaren.module_order.orderDetail

import command.PrinterCommandSender
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.detail_v2.SubOrderModel
import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.PrinterEntity
import printer.tag.DeviceSettings
import app.printer.helper.PrinterHelper
import kotlin.jvm.internal.Ref
import app.common.util.ShopUtil

class PrintSubOrderCoroutine(
    private val viewModel: OrderDetailViewModel,
    private val subOrder: SubOrderModel,
    private val orderDetail: OrderDetailModel,
    private val printedFlag: Ref.BooleanRef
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
            subOrderId = subOrder.id,
            orderType = PrinterHelper.toCustomerOrderType(orderDetail.orderType),
            copyCount = saveExitFlag,
            extraContent = "",
            subOrderNumber = 0,
            subOrderLabel = orderTypeText
        )

        val repo = viewModel.printerRepository
        val shopId2 = ShopUtil.getShopId2(viewModel.shopRepository)
        // Unlike the whole-order print, this call also passes the sub-order id, this device's id
        // and a FlagStringListener built on the caller's shared printedFlag.
        repo.queryContentAndPrint(
            shopId2,
            subOrder.parent_order_id,
            orderType = PrinterHelper.toCustomerOrderType(orderDetail.orderType),
            subOrderId = subOrder.id,
            printer = selectedPrinter,
            copyCount = saveExitFlag,
            kitchenSetting = selectedKitchen,
            listener = FlagStringListener(printedFlag),
            deviceId = DeviceSettings.getDeviceId()
        )
    }
}
