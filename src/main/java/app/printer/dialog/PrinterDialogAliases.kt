package app.printer.dialog

import com.fensaren.export_db.entity.PrintProductScope
import com.fensaren.module_printer.printer.printer_setting.detail.model.KitchenReceiptModel
import com.fensaren.module_printer.printer.printer_setting.detail.view_model.PrinterProductSettingViewModel

/* Getter and setter names the print-product dialog uses on its view model and receipt model. */

fun PrinterProductSettingViewModel.getDishCount(): Int = dishCount

fun PrinterProductSettingViewModel.getSelectedDishCount(): Int = getSelectedDishCount

fun PrintProductScope.set_print_all(printAll: Boolean) {
    is_print_all = printAll
}

fun KitchenReceiptModel.isAllProduct() = isAllProduct
