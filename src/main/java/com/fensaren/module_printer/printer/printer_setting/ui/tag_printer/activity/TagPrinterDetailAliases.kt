package com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.activity

import androidx.compose.runtime.MutableState
import com.fensaren.module_printer.printer.printer_setting.detail.model.KitchenReceiptModel
import com.fensaren.module_printer.printer.printer_setting.detail.view_model.PrinterProductSettingViewModel
import com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.view_model.AddTagPrinterViewModel

/* Names the label printer page uses on its view models. */

fun <T> MutableState<T>.setValue(newValue: T) {
    value = newValue
}

/** Loads the printer being edited (initPage; -1 for a new one). */
suspend fun AddTagPrinterViewModel.loadPrinter(printerId: Int) = initPage(printerId)

val AddTagPrinterViewModel.kitchenReceipt: KitchenReceiptModel?
    get() = kitchenReceiptModel

fun PrinterProductSettingViewModel.setCurrentReceipt(receipt: KitchenReceiptModel) {
    currentReceipt = receipt
}
