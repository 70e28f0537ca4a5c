/*
 * Observes the print work list. A non-empty list is pushed to the print repository, while an empty
 * one clears the printer pairs held by the PrinterStatusManager singleton.
 */
package com.fensaren.module_table.view_model

import androidx.lifecycle.Observer
import com.fensaren.export_db.entity.PrintWorkListEntity
import com.fensaren.project_common.new_printer.connectStatus.PrinterStatusManager

class PrintWorkListObserver(private val viewModel: TableViewModel) :
    Observer<List<PrintWorkListEntity>> {
    override fun onChanged(t: List<PrintWorkListEntity>) {
        if (t.isNotEmpty()) {
            viewModel.printRepository.updatePrintWorkList(t)
        } else {
            PrinterStatusManager.getInstance().printerPairs.clear()
        }
    }
}
