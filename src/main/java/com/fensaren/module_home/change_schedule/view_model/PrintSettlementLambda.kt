/*
 * Prints the shift settlement report on one printer. It first sends a single report print command
 * for the shop, then prints the settlement count times, using ShiftSettlementPrinter or
 * SettlementPrinter depending on the view model's isPrintWithHelper check for that printer. The
 * SKU list is read through a Ref.ObjectRef at print time, so whatever was assigned to it before
 * invocation is used.
 */
package com.fensaren.module_home.change_schedule.view_model

import com.fensaren.data.change_schedule.model.ProductSkuModel
import com.fensaren.data.change_schedule.model.ShiftSettlementModel
import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.PrinterEntity
import helperprint.ShiftSettlementPrinter
import printcommand.PrinterCommandSender
import settlementprint.SettlementPrinter
import app.common.util.ShopUtil
import kotlin.jvm.internal.Ref

/**
 * 打印交班結算報表內容的 lambda
 */
internal class PrintSettlementLambda(
    private val viewModel: ShiftViewModel,
    private val settlement: ShiftSettlementModel,
    private val skuRef: Ref.ObjectRef<List<ProductSkuModel>>,
    private val title: String
) : suspend (Int, String, PrinterEntity, KitchenSetting) -> Unit {

    override suspend fun invoke(
        count: Int,
        printerId: String,
        printer: PrinterEntity,
        setting: KitchenSetting
    ) {
        val shopId = ShopUtil.getShopId2(viewModel.shopRepository)
        // Sent once before the loop, carrying the full count, with empty order, kitchen and print
        // name values and type "report".
        PrinterCommandSender.send(
            shopId = shopId,
            orderId = "",
            kitchenId = "",
            type = "report",
            count = count,
            printName = "",
            kitchenMode = 0,
            printerId = printerId
        )

        // A count of zero prints nothing, although the command above has already been sent.
        repeat(count) {
            // Both branches pass the same settlement, SKU list, shop name, printer and title as
            // loginName; only the printer helper differs.
            if (viewModel.isPrintWithHelper(printer)) {
                ShiftSettlementPrinter.printShiftSettlement(
                    settlementData = settlement,
                    skuData = skuRef.element,
                    printerId = printerId,
                    shopName = ShopUtil.getShopName(viewModel.shopRepository),
                    printer = printer,
                    loginName = title
                )
            } else {
                SettlementPrinter.printSettlement(
                    settlementData = settlement,
                    skuData = skuRef.element,
                    shopName = ShopUtil.getShopName(viewModel.shopRepository),
                    printerId = printerId,
                    printer = printer,
                    loginName = title
                )
            }
        }
    }
}
