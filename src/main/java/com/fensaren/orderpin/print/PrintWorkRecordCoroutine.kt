/*
 * Records that a print task finished assembly, passing the task id, shop id, format and printer
 * serial to the status repository.
 */
package com.fensaren.orderpin.print

import printevent.PrintSaveDataEvent
import app.common.util.ShopUtil

suspend fun printWorkRecord(model: AutoPrintViewModel, label: PrintSaveDataEvent) {
    model.printerStatusRepository.printAssemblyComplete(model.printerRepository.printerWorkDao, label.taskId, ShopUtil.getShopId(model.shopRepository), label.printFormat, label.printSn)
}
