/*
 * Saves a failed job's retry count for its task and printer through the status repository, using
 * the getShopId2 shop id.
 */
package com.fensaren.orderpin.print

import printevent.PrintRetryEvent
import app.common.util.ShopUtil

suspend fun printWorkSubmit(model: AutoPrintViewModel, label: PrintRetryEvent) {
    model.printerStatusRepository.printWorkUpdateFailRetry(
        model.printerRepository.printerWorkDao,
        label.taskId,
        ShopUtil.getShopId2(model.shopRepository),
        label.retry,
        label.printSn
    )
}
