package com.fensaren.orderpin.print

import event.PrintRetryEvent
import app.common.util.ShopUtil

suspend fun printWorkSubmit(model: AutoPrintViewModel, label: PrintRetryEvent) {
    // Stores the retry count and message for this work id in the current shop.
    model.printerStatusRepository.printWorkUpdateFailRetry(
        model.printerRepository.printerWorkDao,
        label.workId,
        ShopUtil.getShopId2(model.shopRepository),
        label.retry,
        label.message
    )
}
