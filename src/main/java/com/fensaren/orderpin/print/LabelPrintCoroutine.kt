/*
 * Prints a job's custom data directly when it is flagged as a label print; any other job goes back
 * through retry handling.
 */
package com.fensaren.orderpin.print

import com.fensaren.export_db.entity.PrintWorkListEntity

///标签打印数据
fun labelPrint(entity: PrintWorkListEntity, model: AutoPrintViewModel) {
    val _data = entity.customData
    if (_data != null && _data.is_label_print == true) {
        model.printCustomData(_data)
    } else {
        model.retryHandlePrint(entity)
    }
}
