package com.fensaren.orderpin.print

import androidx.lifecycle.Observer
import com.fensaren.export_db.entity.PrintWorkListEntity
import com.fensaren.project_common.new_printer.connectStatus.PrinterStatusManager

class PrintWorkObserver(private val model: AutoPrintViewModel): Observer<List<PrintWorkListEntity>> {
    override fun onChanged(value: List<PrintWorkListEntity>) {
        // A non-empty list updates the oldest pending printer, and an empty list clears the cached
        // printer pairs.
        if (value.isNotEmpty()) {
            model.printerStatusRepository.updateOldestPendingPrinter(value)
        } else {
            PrinterStatusManager.instance.printerInfoPairs.clear()
        }
    }
}
