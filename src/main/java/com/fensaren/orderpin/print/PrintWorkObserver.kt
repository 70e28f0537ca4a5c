/*
 * Regroups the pending jobs by printer each time the observed list changes and refreshes the
 * selected printer's view. A non-empty queue updates the oldest pending printer, while an empty
 * one clears the status manager's printer pairs.
 */
package com.fensaren.orderpin.print

import androidx.lifecycle.Observer
import com.fensaren.export_db.entity.PrintWorkListEntity
import com.fensaren.project_common.new_printer.connectStatus.PrinterStatusManager

class PrintWorkObserver(private val model: AutoPrintViewModel): Observer<List<PrintWorkListEntity>> {
    override fun onChanged(value: List<PrintWorkListEntity>) {
        // The print queue (the home header's) lists these jobs per printer; its selected printer's list follows.
        model.printerStatusRepository.run {
            (pendingWorkBySn as MutableMap).run { clear(); value.forEach { getOrPut(it.printerSn) { arrayListOf() }.add(it) } }
            selectedPrintSn.value?.let { selectPrinter(it) }
        }
        if (value.isNotEmpty()) {
            model.printerStatusRepository.updateOldestPendingPrinter(value)
        } else {
            PrinterStatusManager.instance.printerInfoPairs.clear()
        }
    }
}
