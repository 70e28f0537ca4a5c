package com.fensaren.orderpin.print

import event.PrintStatusEvent
import kotlinx.coroutines.delay
import app.common.util.ShopUtil

suspend fun printWorkDelay(label: PrintStatusEvent, model: AutoPrintViewModel) {
    // Waits 1.5 seconds before marking the work complete.
    delay(1500L)
    // Same underscore trimming as printerUser.
    val _name = if (label.printerName.contains("_")) label.printerName.substring(0, label.printerName.indexOf("_")) else label.printerName
    // A null message is stored as empty.
    model.printerStatusRepository.printWorkCompleteTx(model.printerRepository.printerWorkDao, _name, ShopUtil.getShopId2(model.shopRepository), label.message ?: "")
}
