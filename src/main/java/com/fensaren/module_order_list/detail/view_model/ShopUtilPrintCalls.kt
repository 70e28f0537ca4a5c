package com.fensaren.module_order_list.detail.view_model

import api.PrintApi
import app.common.util.ShopUtil
import com.fensaren.data.order.model.OrderPrintModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_printer.printer.repository.PrintRepository
import com.fensaren.project_common.net.NetClient

// The print steps the order detail hands to ShopUtil: each sends the shop's print service a
// print request for the order in [OrderPrintModel] (the backend passes it to the shop's printers),
// as OrderOperationViewModel's own reprints do. They return the print service's result code
// (0 = sent).

private val printService: PrintRepository by lazy {
    PrintRepository(NetClient.ApiHost.getInstance().create(PrintApi::class.java))
}

/** Prints the refund receipt ([printType], e.g. "refund") of the refund record model.extendId. */
internal suspend fun ShopUtil.printRefundBill(
    shopRepository: ShopRepository,
    printType: String,
    model: OrderPrintModel,
): Int = printService.printOrder(
    shopId = getShopId(shopRepository),
    orderId = model.orderId,
    subOrderId = model.subOrderId,
    extendId = model.extendId,
    orderLevel = model.orderSource,
    paperTypeList = listOf(printType),
)

/**
 * Prints the order receipts of sub-order model.subOrderId; [printCondition] names the occasion (e.g.
 * "new_order_manual_confirm": a new order confirmed by hand): the customer's receipt and the
 * kitchen's. (The print service takes no field for the occasion.)
 */
internal suspend fun ShopUtil.printOrderInfo(
    shopRepository: ShopRepository,
    printCondition: String,
    model: OrderPrintModel,
): Int = printService.printOrder(
    shopId = getShopId(shopRepository),
    orderId = model.orderId,
    subOrderId = model.subOrderId,
    extendId = model.extendId,
    orderLevel = model.orderSource,
    paperTypeList = listOf("customer", "kitchen"),
)
