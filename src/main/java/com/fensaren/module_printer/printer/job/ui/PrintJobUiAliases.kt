/*
 * Gives the print job pages their names for the jobs screen, the job row and the pending printer
 * serial. Each call is passed on unchanged.
 */
package com.fensaren.module_printer.printer.job.ui

import androidx.compose.runtime.Composable
import com.fensaren.export_db.entity.PrintWorkListEntity
import com.fensaren.module_printer.printer.job.viewModel.PrintJobFragmentViewModel
import com.fensaren.module_printer.printer.job.viewModel.PrintJobViewModel

/* Names the print job pages use for their screens and rows. */

@Composable
fun PrintJobScreen() = PrintJobsScreen()

@Composable
internal fun invokePrintJobRow(index: Int, record: PrintWorkListEntity, viewModel: PrintJobFragmentViewModel) =
    printJobRow(index, record, viewModel)

/**
 * Stores the serial straight into the view model; null is stored as given.
 */
fun PrintJobViewModel.setPendingPrinterSn(printerSn: String?) {
    pendingPrinterSn = printerSn
}
