/*
 * Prints a shift settlement on the printer passed to invoke. checkNeedsBitmapPrint chooses between
 * the text ShiftSettlementPrinter and the bitmap one, which is imported under an alias. The
 * settlement, SKUs and serial number come from the constructor, and the printer sn and shop name
 * are found per call.
 */
package com.fensaren.module_webview.view_model

import app.common.util.ShopUtil
import app.printer.helper.ShiftSettlementPrinter
import app.printer.settlement.ShiftSettlementPrinter as ShiftSettlementBitmapPrinter
import com.fensaren.data.change_schedule.model.ProductSkuModel
import com.fensaren.data.change_schedule.model.ShiftSettlementModel
import com.fensaren.export_db.entity.PrinterEntity

internal class ShiftSettlementPrintCoroutine(
    private val handler: CommonWebViewViewModel,
    private val settlement: ShiftSettlementModel,
    private val productSkus: List<ProductSkuModel>,
    private val serialNumber: String
) {
    suspend fun invoke(printer: PrinterEntity) {
        val settlementSn = printer.sn
        if (!handler.checkNeedsBitmapPrint(printer)) {
            // The shop name is looked up from the shop repository each time, not stored when the
            // object is built.
            val shopName = ShopUtil.getShopName(handler.getShopRepository())
            ShiftSettlementPrinter.printSettlement(
                settlement,
                productSkus,
                shopName,
                settlementSn,
                printer,
                serialNumber
            )
        } else {
            val shopName = ShopUtil.getShopName(handler.getShopRepository())
            // Note the order: this call takes settlementSn before shopName, while the text printer
            // above takes shopName first.
            ShiftSettlementBitmapPrinter.printShiftSettlement(
                settlement,
                productSkus,
                settlementSn,
                shopName,
                printer,
                serialNumber
            )
        }
    }
}
