/*
 * Sends one order or kitchen receipt to a single printer through the printer repository. The
 * receipt type comes from PrinterHelper, based on the kitchen choice, the platform and the
 * delivery method. SetFlagOnPrintResult, passed as onComplete, sets the caller's shared flag to
 * true. This lets the caller see that this printer reported back.
 */
package com.fensaren.module_delivery.order_detail

import app.common.util.ShopUtil
import com.fensaren.data.delivery.common.model.DeliveryOrderDetailModel
import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.PrinterEntity
import app.printer.helper.PrinterHelper
import kotlin.jvm.internal.Ref

internal suspend fun printOrderCoroutine(
    viewModel: DeliveryOrderDetailViewModel,
    orderDetail: DeliveryOrderDetailModel,
    isKitchen: Boolean,
    printTag: String,
    printedFlag: Ref.BooleanRef,
    printerIndex: Int,
    printer: PrinterEntity,
    kitchenSetting: KitchenSetting?
) {
    // isDelivery is always true here. kitchenSetting may be null when no kitchen settings apply.
    viewModel.printerRepository.printOrderReceipt(
        shopId = ShopUtil.getShopId(viewModel.shopRepository),
        orderId = orderDetail.orderId,
        receiptType = PrinterHelper.resolveDeliveryType(type = if (isKitchen) "kitchen" else "order", orderPlatformType = orderDetail.platform, deliveryMethod = orderDetail.deliveryMethod),
        printingTag = printTag,
        printer = printer,
        printerIndex = printerIndex,
        kitchenSetting = kitchenSetting,
        isDelivery = true,
        onComplete = SetFlagOnPrintResult(printedFlag)
    )
}
