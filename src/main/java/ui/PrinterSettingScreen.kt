/*
 * Shows printer settings as three tabs whose selection PrinterSettingViewModel keeps as a page key
 * from pages, so both the highlighted tab and the page drawn come from that one value. The receipt
 * tab lists local and cloud printers from that same view model, while the label printer and
 * template tabs each get their own view model. Local and label printers share one card that reads
 * its live connection status from PrinterStatusManager by serial number. The template tab edits
 * the header and footer text of the selected receipt type in TemplateViewModel.templateState.
 */
package ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.OutlinedButton
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Tab
import androidx.compose.material.TabRow
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.printer.navigation.PrinterNavigator
import com.fensaren.data.printer.model.ReceiptTemplateTextSetting
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_printer.R
import com.fensaren.module_printer.printer.printer_setting.PrinterSettingViewModel
import com.fensaren.module_printer.printer.printer_setting.ui.connection.view.ConnectionViewComposables
import com.fensaren.module_printer.printer.printer_setting.ui.tag_printer.view_model.TagPrinterManageViewModel
import com.fensaren.module_printer.printer.printer_setting.ui.template.view_model.TemplateViewModel
import com.fensaren.project_common.new_printer.PrinterStatus
import com.fensaren.project_common.new_printer.connectStatus.PrinterStatusManager
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import events.PrinterEventBus
import printer.ui.ChoosePrinterDialog
import theme.AppColors2
import theme.AppTypography
import topbar.TopBar

/**
 * Page keys in tab order; the view model stores the selected page as one of these strings, and the
 * screen turns it back into an index.
 */
private val pages = listOf("receipt_printer", "tag_printer", "template")

/**
 * The printer settings page: receipt printers (with cloud printers), label printers and receipt
 * templates, one tab each.
 */
@Composable
fun PrinterSettingScreen() {
    val viewModel = viewModel<PrinterSettingViewModel>()
    // indexOf returns -1 for a key not in pages, such as an unset currentPage, and coerceAtLeast
    // turns that into 0, so the receipt printer tab is shown and pages[selected] below stays in
    // range.
    val selected = pages.indexOf(viewModel.currentPage.value).coerceAtLeast(0)
    Column(modifier = Modifier.fillMaxSize().background(Color.White)) {
        TabRow(selectedTabIndex = selected, backgroundColor = Color.White) {
            // Titles are listed in the same order as pages, so a tab's index picks its key; a
            // click only hands that key to setPage, and the screen follows once currentPage
            // changes.
            listOf(R.string.print_kitchen_printer, R.string.tag_printer, R.string.print_template).forEachIndexed { index, title ->
                Tab(selected = selected == index, onClick = { viewModel.setPage(pages[index]) }) {
                    Text(stringResource(title), modifier = Modifier.padding(12.dp))
                }
            }
        }
        // The else branch is reached only by "template", since selected always indexes pages.
        when (pages[selected]) {
            "receipt_printer" -> ReceiptPrinterPage(viewModel)
            "tag_printer" -> TagPrinterListPage()
            else -> TemplatePage()
        }
    }
}

/**
 * The when has no else branch, so it names every PrinterStatus value; adding a value makes this
 * fail to compile until it is mapped.
 */
private fun statusText(status: PrinterStatus): Int = when (status) {
    PrinterStatus.connected -> R.string.printer_connected
    PrinterStatus.connecting -> R.string.printer_connecting
    PrinterStatus.disconnected -> R.string.payment_disconnected
}

@Composable
private fun PrinterCard(printer: PrinterEntity, onClick: () -> Unit, extra: @Composable () -> Unit = {}) {
    // A printer with no entry in the manager's status map is shown as disconnected.
    val status = PrinterStatusManager.getInstance().printerStatuses[printer.sn] ?: PrinterStatus.disconnected
    // The 8 dp padding before the border and clickable is a gap between grid cells with no border
    // that takes no clicks; the 12 dp padding after them spaces the text inside the border.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .height(120.dp)
            .padding(8.dp)
            .border(1.dp, AppColors2.borderColor(), RoundedCornerShape(8.dp))
            .clickable(onClick = onClick)
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(printer.name, style = AppTypography.titleStyle().copy(color = AppColors2.textPrimary()))
        Text("${printer.printer_type}  ${printer.sn}", style = AppTypography.bodyStyle())
        // Only connected uses the primary colour, so connecting is drawn in the danger colour just
        // like disconnected.
        Text(
            stringResource(statusText(status)),
            style = AppTypography.bodyStyle().copy(
                color = if (status == PrinterStatus.connected) AppColors2.primary() else AppColors2.danger()
            ),
        )
        // Slot under the status line: the label printer list puts a test print button here, the
        // receipt list leaves it empty.
        extra()
    }
}

@Composable
private fun ReceiptPrinterPage(viewModel: PrinterSettingViewModel) {
    Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
        // The hint appears only while the view model reports Bluetooth off; tapping it posts the
        // open-Bluetooth event on PrinterEventBus.
        if (!viewModel.bluetoothEnabled.value) {
            Text(
                stringResource(R.string.turn_on_bluetooth_tips),
                style = AppTypography.bodyStyle().copy(color = AppColors2.primary()),
                modifier = Modifier
                    .padding(bottom = 8.dp)
                    .clickable { PrinterEventBus.sendBluetoothEvent("event_open_bluetooth") },
            )
        }
        // The refresh state takes viewModel.refreshing on each recomposition, so the indicator
        // follows the view model; a pull calls refresh.
        SwipeRefresh(
            state = rememberSwipeRefreshState(viewModel.refreshing.value),
            onRefresh = { viewModel.refresh() },
            indicator = ConnectionViewComposables.printerStateContent,
        ) {
            // Three columns filled in this order: local printers, one extra cell from
            // ConnectionViewComposables, then cloud printers.
            LazyVerticalGrid(columns = GridCells.Fixed(3), modifier = Modifier.fillMaxSize()) {
                items(viewModel.printers) { printer ->
                    PrinterCard(printer, onClick = { viewModel.openPrinter(printer) })
                }
                item(content = ConnectionViewComposables.gridItemContent)
                // Cloud printer cards take no clicks and have no status colour; a null name, id or
                // status shows as empty text.
                items(viewModel.cloudPrinters) { cloud ->
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(120.dp)
                            .padding(8.dp)
                            .border(1.dp, AppColors2.borderColor(), RoundedCornerShape(8.dp))
                            .padding(12.dp),
                    ) {
                        Text(cloud.name ?: "", style = AppTypography.titleStyle().copy(color = AppColors2.textPrimary()))
                        Text(cloud.id ?: "", style = AppTypography.bodyStyle())
                        Text(cloud.status ?: "", style = AppTypography.bodyStyle())
                    }
                }
            }
        }
    }
}

@Composable
private fun TagPrinterListPage() {
    // Each tab asks viewModel() for its own type, so label printer and template state live in view
    // models separate from PrinterSettingViewModel, held by the same owner while it lives.
    val viewModel = viewModel<TagPrinterManageViewModel>()
    Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            Button(onClick = { PrinterNavigator.navigateToAddTagPrinter() }) {
                Text(stringResource(R.string.print_add_printer))
            }
            OutlinedButton(onClick = { viewModel.refreshAllPrinterConnectStatus() }) {
                Text(stringResource(R.string.print_check))
            }
        }
        LazyVerticalGrid(columns = GridCells.Fixed(3), modifier = Modifier.fillMaxSize()) {
            // A printer with a null id opens the edit screen with -1 as its id.
            items(viewModel.printers) { printer ->
                PrinterCard(
                    printer,
                    onClick = { PrinterNavigator.navigateToAddTagPrinterById(printer.id ?: -1, printer.print_width) },
                ) {
                    OutlinedButton(onClick = { viewModel.testPrint(printer) }) {
                        Text(stringResource(R.string.print_test_print))
                    }
                }
            }
        }
    }
}

@Composable
private fun TemplatePage() {
    val viewModel = viewModel<TemplateViewModel>()
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // the test print's result on an offline cloud printer (TemplateViewModel.cloudPrint)
        TopBar(viewModel.cloudPrintOffline, message = stringResource(R.string.print_failed))
        // A click writes the new typeIndex before calling getTemplateModel, which takes no
        // argument, so the reload can learn the type only from the view model's own state.
        TabRow(selectedTabIndex = viewModel.typeIndex.value, backgroundColor = Color.White) {
            viewModel.receiptTypes.forEachIndexed { index, (name, _) ->
                Tab(selected = viewModel.typeIndex.value == index, onClick = {
                    viewModel.typeIndex.value = index
                    viewModel.getTemplateModel()
                }) {
                    Text(name, modifier = Modifier.padding(8.dp))
                }
            }
        }
        // Null until the view model holds a template; then the header and footer fields are left
        // out and only the test print button remains.
        val template = viewModel.templateState.value
        if (template != null) {
            val header = template.header.text_setting
            val footer = template.footer.text_setting
            // Each edit replaces templateState with a copy whose header carries the new text and a
            // matching include_text flag: typing "Thanks" gives "on" with text "Thanks", clearing
            // the field gives "off" with empty text. A missing text setting starts from a default
            // one.
            OutlinedTextField(
                value = header?.text ?: "",
                onValueChange = { text ->
                    viewModel.templateState.value = template.copy(
                        header = template.header.copy(
                            status = template.header.status.copy(include_text = if (text.isNotEmpty()) "on" else "off"),
                            text_setting = (header ?: ReceiptTemplateTextSetting()).copy(text = text),
                        )
                    )
                },
                label = { Text(stringResource(R.string.print_template_header)) },
                modifier = Modifier.fillMaxWidth(),
            )
            // Same rule as the header field, applied to the footer.
            OutlinedTextField(
                value = footer?.text ?: "",
                onValueChange = { text ->
                    viewModel.templateState.value = template.copy(
                        footer = template.footer.copy(
                            status = template.footer.status.copy(include_text = if (text.isNotEmpty()) "on" else "off"),
                            text_setting = (footer ?: ReceiptTemplateTextSetting()).copy(text = text),
                        )
                    )
                },
                label = { Text(stringResource(R.string.print_template_footer)) },
                modifier = Modifier.fillMaxWidth(),
            )
        }
        // The test print starts from queryLocalPrinterSetting; the choose-printer dialog below
        // shares this view model.
        Button(onClick = { viewModel.queryLocalPrinterSetting() }) {
            Text(stringResource(R.string.print_test_print))
        }
    }
    // Placed after the scrolling column rather than inside it, so it does not scroll with the
    // page; it receives printerConnected and this view model.
    ChoosePrinterDialog(viewModel.printerConnected, viewModel)
}
