/*
 * Waits 1.5 seconds, then marks the print work complete in the database for the printer named in
 * the task id.
 */
package com.fensaren.orderpin.print

import printevent.PrintTaskEvent
import kotlinx.coroutines.delay
import app.common.util.ShopUtil

suspend fun printWorkDelay(label: PrintTaskEvent, model: AutoPrintViewModel) {
    delay(1500L)
    // A task id "P1_42" yields "P1"; an id without an underscore is used whole.
    val _name = if (label.taskId.contains("_")) label.taskId.substring(0, label.taskId.indexOf("_")) else label.taskId
    model.printerStatusRepository.printWorkCompleteTx(model.printerRepository.printerWorkDao, _name, ShopUtil.getShopId(model.shopRepository), label.printSn)
}
