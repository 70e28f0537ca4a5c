/*
 * Opens cash drawers by three routes in turn: a broadcast from the context, each universal receipt
 * printer of the current shop, then the cash-box repository.
 */
package com.fensaren.module_webview.view_model

import android.content.Context
import app.common.util.CashboxBroadcaster
import app.common.util.ShopUtil
import app.common.util.ToastHelper
import app.printer.helper.PrinterHelper

internal suspend fun openCashBoxSuspend(context: Context, model: CommonWebViewViewModel) {
    ToastHelper.instance.showLoading()
    CashboxBroadcaster.sendCashboxBroadcast(context)
    val shopId = ShopUtil.getShopId(model.shopRepository)
    val printerList = model.printerRepository.getUniversalReceiptPrinters(shopId = shopId)
    PrinterHelper.openCashBoxes(printerList)
    // Reads the shop id again from the same source used for the printer lookup.
    model.cashBoxRepository.openCashBox(ShopUtil.getShopId(model.shopRepository))
}
