/*
 * A suspend callback that prints a kitchen ticket for one fixed order through the view model's
 * printer repository and then writes a log entry. The order id, receipt type and extend id are
 * fixed at construction, and each call supplies the count and the optional printer and kitchen
 * setting. printedFlag is shared with the creator. It is handed to the repository inside
 * MarkFlagOnStringLambda as onError, which sets it to true if invoked.
 */
package com.fensaren.module_order_list.detail.view_model

import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.PrinterEntity
import printer.tag.DeviceSettings
import kotlin.jvm.internal.Ref
import app.log.LogUtils
import app.common.util.ShopUtil

class PrintAllCheckoutRecordLambda(
    private val model: OrderOperationViewModel,
    private val orderId: String,
    private val receiptType: String,
    private val extendId: String,
    private val printedFlag: Ref.BooleanRef
) : suspend (Int, String, PrinterEntity?, KitchenSetting?) -> Unit {
    private suspend inline fun printKitchenTicket(
        count: Int,
        printerCode: String,
        printer: PrinterEntity?,
        kitchenSetting: KitchenSetting?
    ) {
        // The repositories are fetched from the model on every call rather than held by this
        // object.
        val printRepository = model.getPrinterRepository()
        val shopRepository = model.getShopRepository()
        // The shop id and device serial are read on each call, so every ticket uses the values
        // current at print time.
        val shopId = ShopUtil.getShopId2(shopRepository)
        val posSn = DeviceSettings.getDeviceSn()
        // The log entry follows this call, so it is written only if printing returns without
        // throwing. It is written whether or not onError fired.
        printRepository.printKitchenTicket(
            shopId,
            orderId,
            receiptType = receiptType,
            extendId = extendId,
            printerEntity = printer,
            count = count,
            kitchenSetting = kitchenSetting,
            onError = MarkFlagOnStringLambda(printedFlag),
            deviceSn = posSn
        )
        // The shop id is looked up again for the log entry
        LogUtils.Companion.log(
            "print",
            mapOf<String, Any?>(
                "printType" to "manual",
                "shopId" to ShopUtil.getShopId2(model.getShopRepository()),
                "orderId" to orderId,
                "receiptType" to receiptType,
                "extendId" to extendId,
                "printerEntity" to printer,
                "kitchenSetting" to kitchenSetting,
                "count" to Integer.valueOf(count)
            )
        )
    }

    /**
     * Delegates to the inline helper, whose body is placed here.
     */
    override suspend operator fun invoke(
        count: Int,
        printerCode: String,
        printer: PrinterEntity?,
        kitchenSetting: KitchenSetting?
    ) {
        printKitchenTicket(count, printerCode, printer, kitchenSetting)
    }
}
