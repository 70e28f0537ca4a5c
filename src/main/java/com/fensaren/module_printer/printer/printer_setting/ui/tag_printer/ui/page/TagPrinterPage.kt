/*
 * Builds the label printer page from two view models. AddTagPrinterViewModel holds the selected
 * tab, the receipt model and the delete flag; PrinterProductSettingViewModel receives the receipt
 * when the product button is pressed. tabIndex decides which of two bodies is shown under the tab
 * row. The three dialogs are composed after the Column, so they overlay the page whichever tab is
 * selected. Confirming a delete deletes the printer and then finishes the hosting activity.
 */
package com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.ui.page

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Tab
import androidx.compose.material.TabRow
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import android.app.Activity
import app.printer.dialog.DeleteConfirmDialog
import app.printer.dialog.PrinterProductSettingDialog
import app.printer.tagselect.AddTagPrinterNameInputDialog
import app.printer.tagselect.AddTagPrinterPageTopBar
import app.printer.tagselect.BasicInfoView
import com.fensaren.module_printer.R
import com.fensaren.module_printer.printer.printer_setting.detail.view_model.PrinterProductSettingViewModel
import com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.view_model.AddTagPrinterViewModel
import theme.AppColors2
import theme.AppTypography

/**
 * The label printer page (TagPrinterDetailActivity): top bar with save/test/delete, then the
 * printer's basic information or the products it labels.
 */
@Composable
fun TagPrinterPage() {
    // Both view models come from the nearest ViewModelStoreOwner, so they are the same instances
    // that other viewModel() calls for these types under that owner return.
    val viewModel = viewModel<AddTagPrinterViewModel>()
    val productViewModel = viewModel<PrinterProductSettingViewModel>()
    // The context is captured here because the delete callback runs outside composition and cannot
    // read LocalContext.
    val context = LocalContext.current
    Column(modifier = Modifier.fillMaxSize().background(Color.White)) {
        AddTagPrinterPageTopBar()
        // Reading tabIndex.value here subscribes the page to it, so a Tab writing 0 or 1
        // recomposes the page and swaps the body below.
        TabRow(selectedTabIndex = viewModel.tabIndex.value, backgroundColor = Color.White) {
            Tab(selected = viewModel.tabIndex.value == 0, onClick = { viewModel.tabIndex.value = 0 }) {
                Text(stringResource(R.string.print_basic_information), modifier = Modifier.padding(12.dp))
            }
            Tab(selected = viewModel.tabIndex.value == 1, onClick = { viewModel.tabIndex.value = 1 }) {
                Text(stringResource(R.string.print_which_products_to_print), modifier = Modifier.padding(12.dp))
            }
        }
        // Any value other than 0 shows the product body, not only 1.
        if (viewModel.tabIndex.value == 0) {
            BasicInfoView()
        } else {
            Column(modifier = Modifier.fillMaxWidth().padding(24.dp)) {
                // kitchenReceiptModel may be null; the label then reads as all products and the
                // button does nothing.
                val receipt = viewModel.kitchenReceiptModel
                // Only an explicit false shows "only some products". For example, a null receipt
                // gives null != false, which is true, so print_all_products is shown; true or a
                // null isAllProduct does the same.
                Text(
                    text = stringResource(
                        if (receipt?.isAllProduct?.value != false) R.string.print_all_products else R.string.print_only_some_products
                    ),
                    style = AppTypography.bodyStyle().copy(color = AppColors2.textPrimary()),
                )
                // The current receipt is handed to productViewModel.openReceipt; while the receipt
                // is null the click has no effect.
                OutlinedButton(
                    onClick = { receipt?.let { productViewModel.openReceipt(it) } },
                    modifier = Modifier.padding(top = 12.dp),
                ) {
                    Text(stringResource(R.string.print_which_products_to_print))
                }
            }
        }
    }
    AddTagPrinterNameInputDialog()
    PrinterProductSettingDialog()
    // showDeleteDialog is passed as the dialog's visibility state; the trailing lambda runs only
    // on confirm.
    DeleteConfirmDialog(viewModel.showDeleteDialog, stringResource(R.string.print_delete)) {
        // The printer is deleted first, and then the activity is finished. If the context is not
        // an Activity, the safe cast gives null and the page stays open.
        viewModel.deletePrinter()
        (context as? Activity)?.finish()
    }
}
