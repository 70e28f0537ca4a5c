package com.fensaren.module_order.orderDetail

import api.PrintApi
import app.common.util.ShopUtil
import com.fensaren.data.order.model.OrderPrintModel
import com.fensaren.data.order.model.PreparationPrintModel
import com.fensaren.data.shop.repository.ShopRepository
import com.fensaren.module_printer.printer.repository.PrintRepository
import com.fensaren.project_common.net.NetClient

/**
 * The order prints the ordering screens ask for by print condition. The print service renders and
 * sends each receipt to the shop's printers (PrintRepository.printOrder); what is asked for here is
 * which order, which round of it (sub order) and which receipt kinds (paper types).
 */
object OrderPrintCalls {

    private val printRepository by lazy { PrintRepository(NetClient.ApiHost.getInstance().create(PrintApi::class.java)) }

    /** The receipt kinds a print condition prints: new rounds and removed dishes go to the kitchen. */
    fun paperTypesFor(printCondition: String, targets: List<String>?): List<String> = targets ?: when (printCondition) {
        "cancel_product" -> listOf("remove_dish_receipt")
        "new_order_manual_confirm", "new_order_auto_confirm", "new_order_manual" -> listOf("preparation", "customer")
        else -> listOf("customer")
    }

    /** The receipt kinds re-printed from the order detail for an order of [orderSource]: its kitchen ticket. */
    fun receiptsToPrint(orderSource: String, printType: String): List<String> =
        if (orderSource.isEmpty() && printType.isEmpty()) emptyList() else listOf("preparation")

    /** Sends the order (or its round [OrderPrintModel.subOrderId]) to print; the print service's result code (0 printed). */
    suspend fun printOrder(
        shopRepository: ShopRepository,
        printCondition: String,
        model: OrderPrintModel,
        paperTypes: List<String>? = null,
        productIds: List<String>? = null,
    ): Int = printRepository.printOrder(
        shopId = ShopUtil.getShopId(shopRepository),
        orderId = model.orderId,
        subOrderId = model.subOrderId,
        extendId = model.labelExtendId ?: model.extendId ?: productIds?.joinToString(","),
        orderLevel = if (model.subOrderId.isNullOrBlank()) "parent" else "sub",
        paperTypeList = paperTypesFor(printCondition, paperTypes),
    )

    /** Prints each of [targets] (default: kitchen and customer receipts); the targets that printed. */
    suspend fun printOrderLabels(
        shopRepository: ShopRepository,
        printCondition: String,
        model: OrderPrintModel,
        retries: Int,
        targets: List<String>?,
    ): List<String> = paperTypesFor(printCondition, targets).filter { target ->
        (0 until retries.coerceAtLeast(1)).any { printOrder(shopRepository, printCondition, model, listOf(target)) == 0 }
    }

    /** The kitchen ticket of an order or round. */
    suspend fun printPreparation(shopRepository: ShopRepository, printModel: PreparationPrintModel): Int =
        printRepository.printOrder(
            shopId = ShopUtil.getShopId(shopRepository),
            orderId = printModel.orderId,
            subOrderId = printModel.subOrderId,
            extendId = printModel.labelExtendId,
            orderLevel = if (printModel.subOrderId.isNullOrBlank()) "parent" else "sub",
            paperTypeList = listOf(printModel.printType ?: "kitchen_preparation"),
        )
}

suspend fun ShopUtil.printOrder(
    shopRepository: ShopRepository,
    printCondition: String,
    model: OrderPrintModel,
    list: List<String>? = null,
    productIds: List<String>? = null,
): Int = OrderPrintCalls.printOrder(shopRepository, printCondition, model, list, productIds)

suspend fun ShopUtil.getReceiptsToPrint(shopRepository: ShopRepository, orderSource: String, printType: String): List<String> =
    OrderPrintCalls.receiptsToPrint(orderSource, printType)

suspend fun ShopUtil.printPreparation(shopRepository: ShopRepository, printModel: PreparationPrintModel): Int =
    OrderPrintCalls.printPreparation(shopRepository, printModel)
