/*
 * Collects the sub-order ids to print, then hands them to a ReceiptPrinter together with the
 * dishes' spu ids and the table name for kitchen receipt printing.
 */
package com.fensaren.module_order.orderDetail

import app.common.util.ToastHelper
import app.printer.tag.ReceiptPrinter
import com.fensaren.data.order.model.detail_v2.DishesItem
import com.fensaren.module_order.R

/**
 * [printKitchenReceipt] 的打印流程：新单只打印选中的子订单（没有时用订单 id），
 * 否则打印全部新旧子订单。
 */
internal suspend fun OrderDetailViewModel.printKitchenReceiptSuspend(
    isNewOrder: Boolean,
    dishes: MutableList<DishesItem>,
    subOrderTableNumber: String
) {
    val printOrderIds = arrayListOf<String>()
    if (isNewOrder) {
        // For a new order only the sub-order at selectedIndex is printed. An out-of-range index or
        // a missing list falls back to the current order id; for example, selectedIndex 2 with two
        // new sub-orders yields _orderIdState.value.
        val subOrderId =
            _orderDetail.value?.newSubOrders?.getOrNull(selectedIndex)?.id ?: _orderIdState.value
        printOrderIds.add(subOrderId)
    } else {
        // New sub-orders are added before historical ones; a null list adds nothing, so
        // printOrderIds can end up empty.
        _orderDetail.value?.newSubOrders?.let { list -> printOrderIds.addAll(list.map { it.id }) }
        _orderDetail.value?.hisSubOrders?.let { list -> printOrderIds.addAll(list.map { it.id }) }
    }
    // A fresh printer is built on every call from the view model's three repositories.
    val printer = ReceiptPrinter(shopRepository, printerRepository, cloudPrinterRepository)
    // A print error sets _canEditPrice to true; success shows the printer_printing toast.
    printer.printSubKitchenOrders(
        isNewOrder = isNewOrder,
        orderId = _orderDetail.value?.orderId ?: "",
        printOrderIds = printOrderIds,
        printSpuIds = dishes.map { dish ->
            dish.spuId
        },
        tableName = subOrderTableNumber,
        onErrorCallbackPrinting = {
            _canEditPrice.value = true
        },
        onSuccessCallbackPrinting = {
            ToastHelper.instance.showSuccessRes(R.string.printer_printing)
        }
    )
}
