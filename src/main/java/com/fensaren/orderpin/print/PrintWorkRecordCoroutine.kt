package com.fensaren.orderpin.print

import event.PrintAssembleEvent
import app.common.util.ShopUtil

suspend fun printWorkRecord(model: AutoPrintViewModel, label: PrintAssembleEvent) {
    // Marks assembly complete with the assembled content and message for this work id.
    model.printerStatusRepository.printAssemblyComplete(model.printerRepository.printerWorkDao, label.workId, ShopUtil.getShopId2(model.shopRepository), label.content, label.message)
}
