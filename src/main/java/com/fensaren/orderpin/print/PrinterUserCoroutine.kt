/*
 * Syncs a task's status name to the printer repository under the printer name, which is the part
 * of the task id before its first underscore.
 */
package com.fensaren.orderpin.print

import printevent.PrintTaskEvent

suspend fun printerUser(label: PrintTaskEvent, model: AutoPrintViewModel) {
    val _printerName = if (label.taskId.contains("_")) label.taskId.substring(0, label.taskId.indexOf("_")) else label.taskId
    // Printer names starting with "11111#" are skipped without syncing.
    if (_printerName.startsWith("11111#")) return
    val printES200Entity = model.printerRepository
    val _userRepository = model.userRepository
    val _userInfo = _userRepository.getUserInfoFromLocal()
    // Missing local user info sends an empty shop id.
    val shopId = _userInfo?.user?.shopId ?: ""
    printES200Entity.syncPrintTaskStatus(shopId, label.status.name, _printerName)
}
