package com.fensaren.module_order.orderDetail

import android.content.Context
import app.printer.helper.PrinterHelper
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.detail_v2.SubOrderModel
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.PrinterEntity
import command.PrinterCommandSender

/*
 * The print calls of the order detail's print flows, under the names and parameters they use,
 * mapped onto PrinterHelper, PrinterRepository and the print log (PrinterCommandSender).
 */

/** The customer receipt type of an order type (take-away, self delivery, dine-in). */
fun PrinterHelper.toCustomerOrderType(orderType: String): String = kitchenToCustomerOrderType(orderType)

/** Reports the print of an order or round to the print log: the order (or round) id, its receipt type and copies. */
suspend fun PrinterCommandSender.sendPrintCommand(
    shopId: String,
    orderId: String,
    subOrderId: String,
    orderType: String,
    copyCount: Int,
    extraContent: String,
    subOrderNumber: Int,
    subOrderLabel: String,
) = sendPrintCommand(
    shopId = shopId,
    confirmTime = System.currentTimeMillis().toString(),
    orderId = subOrderId.ifEmpty { orderId },
    paperType = orderType,
    quantity = copyCount,
    remark = extraContent.ifEmpty { subOrderLabel },
    tableNo = subOrderNumber,
    template = subOrderLabel,
)

/** Fetches the receipt of the order (round [subOrderId]) as [orderType] and prints [copyCount] copies on [printer]. */
suspend fun PrinterRepository.queryContentAndPrint(
    shopId: String,
    orderId: String?,
    orderType: String,
    subOrderId: String = "",
    printer: PrinterEntity,
    copyCount: Int,
    kitchenSetting: KitchenSetting?,
    listener: ((String) -> Unit)? = null,
    deviceId: String? = null,
) = queryContentAndPrint(
    shopId = shopId,
    orderId = orderId.orEmpty(),
    subOrderId = subOrderId,
    receiptType = orderType,
    printerEntity = printer,
    count = copyCount,
    kitchenSetting = kitchenSetting,
    onFailure = listener,
)

/** Where one receipt is printed: the printer, the copies and its kitchen setting. */
data class OrderTicketTarget(val context: Context?, val printer: PrinterEntity, val count: Int, val kitchenSetting: KitchenSetting?)

/**
 * Prints the order's receipt of [orderType] on the shop's printers: universal (network) receipt
 * printers run [coroutine] (which prints the ticket) and report [universalPrinterAction]; any other
 * connected printer reports [physicalPrinterAction].
 */
suspend fun PrinterHelper.printOrderTickets(
    orderType: String,
    universalPrinters: List<PrinterEntity>,
    physicalPrinterAction: () -> Unit,
    universalPrinterAction: () -> Unit,
    coroutine: suspend (OrderTicketTarget, String) -> Unit,
) {
    printReceipts(
        paper_type = orderType,
        printerList = universalPrinters,
        includeNotPaperTypeOrderReceipt = true,
        onConnectedFailed = {},
    ) { count, sn, printerEntity, kitchenSetting ->
        if (isUniversalNetworkPrinter(printerEntity)) {
            universalPrinterAction()
            coroutine(OrderTicketTarget(null, printerEntity, count, kitchenSetting), sn)
        } else {
            physicalPrinterAction()
        }
    }
}

/** Prints the order's ticket on the target printer: the order, its type and its dishes. */
fun PrinterHelper.printOrderTicket(ctx: OrderTicketTarget, orderModel: OrderDetailModel): Boolean {
    val dishes = (orderModel.hisSubOrders.orEmpty() + orderModel.newSubOrders.orEmpty())
        .flatMap { it.dishesItems.items.orEmpty() }
    return printTicket(ctx, orderModel.orderId, orderModel.orderType, dishes.map { it.spuName to it.quantity })
}

/** Prints the ticket of the order's rounds [subOrders] on the target printer. */
fun PrinterHelper.printSubOrderTicket(ctx: OrderTicketTarget, orderId: String, subOrders: List<SubOrderModel>): Boolean =
    printTicket(ctx, orderId, subOrders.firstOrNull()?.type.orEmpty(), subOrders.map { (it.customerName ?: it.id) to (it.quantity ?: 0) })

private fun PrinterHelper.printTicket(ctx: OrderTicketTarget, orderId: String, orderType: String, lines: List<Pair<String, Int>>): Boolean {
    val printer = ctx.printer
    val paper = "kitchen_preparation"
    repeat(ctx.count.coerceAtLeast(1)) {
        printText(orderId, isBold = true, align = "center", deviceSn = printer.sn, brand = printer.printer_brand, paperType = paper)
        printText(orderType, deviceSn = printer.sn, brand = printer.printer_brand, paperType = paper)
        printDashLine(printer.sn, printer.print_width, printer.printer_brand, paper, printer)
        lines.forEach { (name, qty) ->
            printTwoColumns(name, "x$qty", deviceSn = printer.sn, printerEntity = printer)
        }
        printDashLine(printer.sn, printer.print_width, printer.printer_brand, paper, printer)
    }
    return true
}

/**
 * Prints the text [getCallbackPrintData] gives on the printers set up for the receipt [panelKey]
 * (e.g. "order_type_convert"), with the printing message while [isShowLoading]; [printSuccess]
 * runs once per printer printed on.
 */
suspend fun PrinterHelper.printList(
    panelKey: String,
    universalPrinter: List<PrinterEntity>,
    isShowLoading: Boolean,
    printSuccess: () -> Unit,
    getCallbackPrintData: () -> String,
) {
    if (isShowLoading) app.common.ui.ToastManager.showMessage()
    try {
        printReceipts(paper_type = panelKey, printerList = universalPrinter, onConnectedFailed = {}) { count, sn, printerEntity, _ ->
            repeat(count.coerceAtLeast(1)) {
                printText(getCallbackPrintData(), deviceSn = sn, brand = printerEntity.printer_brand, paperType = panelKey)
            }
            printSuccess()
        }
    } finally {
        if (isShowLoading) app.common.ui.ToastManager.hide()
    }
}

/** The map as JSON text. */
fun Map<String, Any>.toJsonString(): String = com.blankj.utilcode.util.GsonUtils.toJson(this)

/** Prints the kitchen tickets of the order's rounds under the order detail's names (printSubKitchenOrders). */
internal suspend fun app.printer.tag.ReceiptPrinter.printSubKitchenOrders(
    isNewOrder: Boolean,
    orderId: String,
    printOrderIds: List<String>,
    printSpuIds: List<String?>,
    tableName: String,
    onErrorCallbackPrinting: () -> Unit,
    onSuccessCallbackPrinting: () -> Unit,
) = printSubKitchenOrders(
    isPrintSingleSubOrder = isNewOrder,
    parentOrderId = orderId,
    subOrderIdList = printOrderIds,
    printSpuIds = printSpuIds.filterNotNull(),
    printCondition = if (isNewOrder) "new_order_manual" else "reprint",
    onPrintFail = onErrorCallbackPrinting,
    onPrintSuccess = onSuccessCallbackPrinting,
)
