/*
 * Shows a modal dialog where the user picks one printer from the view model's local and cloud
 * printer lists, each shown as a radio button under a title. Both lists share the single
 * `selectedIndex` state: local printers take indices from 0 up to `localPrinters.size` minus one,
 * and cloud printers continue from there. Dismissing the dialog clears the caller-owned `isShow`
 * state. Both buttons set `printerConnected` to false, and Confirm then calls
 * `selectCurrentPrinter`.
 */
package printer.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.fensaren.data.printer.model.CloudPrinterModel
import com.fensaren.data.printer.model.PrinterModel
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_common.R
import com.fensaren.module_common.printer.view_model.PrinterBaseViewModel
import com.fensaren.module_common.ui.view.CommonCombineButtons
import com.fensaren.module_common.ui.view.CommonDialog
import com.fensaren.module_common.ui.view.SingleRadioButton

import theme.AppColors
import theme.AppShapes
import theme.AppTypography

@Composable
fun ChoosePrinterDialog(isShow: MutableState<Boolean>, viewModel: PrinterBaseViewModel) {
    // Visibility follows `isShow.value`, and dismissing writes false into that same state, so the
    // caller sees the dialog close.
    CommonDialog(isShow = isShow.value, onDismissRequest = {
        isShow.value = false
    }, content = {
        Column(
            modifier = Modifier.background(Color.White, AppShapes.dialogShape()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(id = R.string.print_choose_printer),
                style = AppTypography.titleStyle().copy(color = AppColors.titleColor())
            )
            // Height is capped at 256dp, so a long printer list scrolls inside the dialog.
            LazyColumn(
                modifier = Modifier
                    .padding(0.dp, vertical = 40.dp)
                    .fillMaxWidth()
                    .sizeIn(maxHeight = 256.dp), verticalArrangement = Arrangement.spacedBy(24.dp)
            ) {
                val list: List<PrinterEntity> = viewModel.localPrinters
                // Each local row's index is its list position; with two local printers, they get 0
                // and 1.
                items(count = list.size) { index ->
                    SingleRadioButton(
                        viewModel.selectedIndex,
                        index,
                        list[index].name
                    ) {
                        viewModel.selectedIndex.value = index
                    }
                }
                val cloudModel: CloudPrinterModel? = viewModel.cloudPrinterModel
                val printers: List<PrinterModel>? = cloudModel?.printers
                // When there is no cloud model or it has no printer list, only local rows appear.
                // A cloud printer with a null name gets an empty label.
                if (printers != null) {
                    // Cloud printers are indexed after the local ones
                    items(count = printers.size) { index ->
                        SingleRadioButton(viewModel.selectedIndex,
                            viewModel.localPrinters.size + index,
                            printers[index].name ?: "") {
                            // The offset keeps cloud indices from overlapping local ones; with two
                            // local printers, cloud row 0 selects index 2.
                            viewModel.selectedIndex.value = viewModel.localPrinters.size + index
                        }
                    }
                }
            }
            // Neither button changes `isShow`. Confirm clears `printerConnected` before calling
            // `selectCurrentPrinter`.
            CommonCombineButtons(
                modifier = Modifier.fillMaxWidth(),
                onCancel = { viewModel.printerConnected.value = false }, onConfirm = {
                    viewModel.printerConnected.value = false
                    viewModel.selectCurrentPrinter()
                })
        }
    })
}
