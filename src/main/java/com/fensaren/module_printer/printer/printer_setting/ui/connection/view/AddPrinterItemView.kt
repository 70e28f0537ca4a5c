/*
 * Shows a bordered card that opens a drop-down of three connection types when tapped. Choosing one
 * closes the menu and passes that type's key to PrinterSettingViewModel.addPrinter. The open state
 * of the menu is a local remembered flag, so it lives only in this composable.
 */
package com.fensaren.module_printer.printer.printer_setting.ui.connection.view

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_printer.R
import com.fensaren.module_printer.printer.printer_setting.PrinterSettingViewModel
import theme.AppColors2
import theme.AppTypography

/**
 * The "add printer" card of the receipt printer grid: picks the connection (LAN, USB, Bluetooth)
 * and opens the new printer's settings page.
 */
@Composable
fun AddPrinterItemView() {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so addPrinter acts
    // on the same PrinterSettingViewModel as any other viewModel<PrinterSettingViewModel>() call
    // under that owner.
    val viewModel = viewModel<PrinterSettingViewModel>()
    // remember keeps the flag across recompositions but not across configuration changes, so a
    // rotation closes the menu.
    val expanded = remember { mutableStateOf(false) }
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(120.dp)
            .padding(8.dp)
            .border(1.dp, AppColors2.primary(), RoundedCornerShape(8.dp))
            .clickable { expanded.value = true },
        contentAlignment = Alignment.Center,
    ) {
        Text(stringResource(R.string.print_add_printer), style = AppTypography.bodyStyle().copy(color = AppColors2.primary()))
        // The menu sits inside the Box so it is anchored to the card; tapping outside or pressing
        // back resets the flag.
        DropdownMenu(expanded = expanded.value, onDismissRequest = { expanded.value = false }) {
            // The menu lists these pairs in this order; the left string is exactly what addPrinter
            // receives, so renaming a key changes what the view model is given.
            listOf(
                "lan" to R.string.printer_connect_method_lan,
                "usb" to R.string.printer_connect_type_usb,
                "bluetooth" to R.string.printer_connect_method_bluetooth,
            ).forEach { (type, label) ->
                DropdownMenuItem(onClick = {
                    expanded.value = false
                    viewModel.addPrinter(type)
                }) {
                    Text(stringResource(label))
                }
            }
        }
    }
}
