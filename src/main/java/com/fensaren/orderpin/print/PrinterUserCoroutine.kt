package com.fensaren.orderpin.print

import event.PrintStatusEvent

suspend fun printerUser(label: PrintStatusEvent, model: AutoPrintViewModel) {
    // Only the part before the first underscore is kept, e.g. "P1_a" gives "P1".
    val _printerName = if (label.printerName.contains("_")) label.printerName.substring(0, label.printerName.indexOf("_")) else label.printerName
    if (_printerName.startsWith("11111#")) return
    val printES200Entity = model.printerRepository
    val _userRepository = model.userRepository
    val _userInfo = _userRepository.getUserInfoFromLocal()
    // Missing user info sends an empty shop id.
    val shopId = _userInfo?.user?.shopId ?: ""
    printES200Entity.syncPrintTaskStatus(shopId, label.status.name, _printerName)
}
