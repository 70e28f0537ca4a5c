/*
 * Runs a local pre-checkout print in two steps: a print command for the order, then a content
 * query and print on the given printer, both keyed by the current shop id. The order type, dine-in
 * flag and second flag are read through shared Refs, so their values at call time are used.
 */
package com.fensaren.module_checkout.view_model

import app.common.util.ShopUtil
import com.fensaren.data.online_pay.model.PreCheckoutModel
import com.fensaren.export_db.entity.KitchenSetting
import com.fensaren.export_db.entity.PrinterEntity
import printer.PrinterCommandSender
import printer.tag.DeviceSettings
import kotlin.jvm.internal.Ref

// Sends the pre-checkout print command, then prints the pre-checkout content.
internal class LocalPrintAction(private val viewModel: BillViewModel, private val orderNo: String, private val orderType: Ref.ObjectRef<String?>, private val preCheckoutModel: PreCheckoutModel, private val isDineIn: Ref.BooleanRef, private val secondFlag: Ref.BooleanRef) {
    public suspend fun invoke(printCount: Int, disposablePrinterName: String, printer: PrinterEntity, kitchenSetting: KitchenSetting) {
      val type = "pre_checkout"
      val printType = ""
      PrinterCommandSender.sendCommand(ShopUtil.getShopId(this.viewModel.shopRepository), printType, this.orderNo, type, printCount, 0, "", 0, null, disposablePrinterName)
      // The abnormal-print callback ORs the two flags, so passing them in either order gives the
      // same result.
      this.viewModel.printerRepository.queryContentAndPrint(ShopUtil.getShopId(this.viewModel.shopRepository), this.orderNo, null, this.orderType.element, null, this.preCheckoutModel.preCheckoutRecordId, printer, printCount, kitchenSetting, false, null, AbnormalPrintCheckAction(this.preCheckoutModel, this.isDineIn, this.secondFlag, this.viewModel), null, DeviceSettings.deviceCode(), null, false, null)
    }
}
