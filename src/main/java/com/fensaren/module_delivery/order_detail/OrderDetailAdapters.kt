package com.fensaren.module_delivery.order_detail

import app.delivery.api2.DeliveryApi
import app.printer.helper.PrinterHelper
import com.fensaren.data.delivery.common.model.DeliveryOrderDetailModel
import com.fensaren.data.order.repository.OrderRepository
import com.fensaren.data.printer.repository.PrinterRepository
import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.project_common.net.CommonApiException
import com.fensaren.project_common.net.NetClient
import com.fensaren.project_common.net.apiErrorHandler

// The order detail screen's calls on other areas' objects, under the names the screen uses.

/** The receipt template an online order prints with ([type] "order" for the customer, else the kitchen). */
internal fun PrinterHelper.getTemplateKey(type: String, platform: String, deliveryMethod: String): String =
    useOrderpinDeliveryType(type, platform, deliveryMethod)

internal fun PrinterHelper.resolveDeliveryType(type: String, orderPlatformType: String, deliveryMethod: String): String =
    useOrderpinDeliveryType(type, orderPlatformType, deliveryMethod)

/** Prints on every local printer set up for [templateKey]. */
internal suspend fun PrinterHelper.print(
    templateKey: String,
    printers: List<PrinterEntity>?,
    onNoPrinter: () -> Unit,
    onFailed: () -> Unit,
    onPrint: suspend (PrinterEntity) -> Unit,
) = printReceipts(
    templateKey,
    printers,
    onPrinterEmpty = onNoPrinter,
    onConnectedFailed = onFailed,
    onPrint = { _, _, printer, _ -> onPrint(printer) },
)

/** Prints an online order's receipt (or its kitchen ticket) on [printer]; false when it failed. */
internal suspend fun PrinterRepository.printDeliveryOrder(
    printer: PrinterEntity,
    detail: DeliveryOrderDetailModel,
    isPreparation: Boolean,
    taskId: String,
): Boolean {
    var printed = false
    queryContentAndPrint(
        shopId = printer.shop_id,
        orderId = detail.orderId,
        receiptType = PrinterHelper.getTemplateKey(if (isPreparation) "kitchen" else "order", detail.platform, detail.deliveryMethod),
        printerEntity = printer,
        isDelivery = true,
        onSuccess = { printed = true },
        taskId = taskId,
        platform = detail.platform,
    )
    return printed
}

/** Prints one receipt of an online order on [printer]; [onComplete] gets the failure reason. */
internal suspend fun PrinterRepository.printOrderReceipt(
    shopId: String,
    orderId: String,
    receiptType: String,
    printingTag: String,
    printer: PrinterEntity,
    printerIndex: Int,
    kitchenSetting: KitchenSetting?,
    isDelivery: Boolean,
    onComplete: (String) -> Unit,
) = queryContentAndPrint(
    shopId = shopId,
    orderId = orderId,
    receiptType = receiptType,
    printerEntity = printer,
    count = printerIndex,
    kitchenSetting = kitchenSetting,
    isDelivery = isDelivery,
    onFailure = onComplete,
    taskId = printingTag,
)

/** Reminds the customer of the online order (urge). */
internal suspend fun OrderRepository.urgeOrder(shopId: String, orderId: String): Result<Boolean> {
    val api = NetClient.ApiHost.getInstance().create(DeliveryApi::class.java)
    val data = apiErrorHandler { api.urgeOrder(mapOf("shop_id" to shopId, "order_id" to orderId)) }
    return if (data.code == 0) Result.success(true) else Result.failure(CommonApiException(data.msg))
}

/** Prints the labels of [detail]'s dishes. */
internal suspend fun app.printer.tag.PrintTagManager.printTag(
    detail: DeliveryOrderDetailModel,
    onPrintFail: () -> Unit,
    onPrintSuccess: () -> Unit,
) = printTag(detail.orderId, onPrintFail, onPrintSuccess)

/** The checkout navigator itself (it is a singleton object). */
internal val app.order.cache.CheckoutNavigator.instance: app.order.cache.CheckoutNavigator
    get() = this

/**
 * Opens checkout for [orderId]: [order] tells a seat (dine-in) order, [fromOnlineOrder] returns to
 * the online order once paid.
 */
internal fun app.order.cache.CheckoutNavigator.openCheckout(orderId: String, order: Boolean, fromOnlineOrder: Boolean) =
    openCheckout(orderId, isSeatOrder = order, isBackAfterCheckout = fromOnlineOrder)
