/*
 * Shows the print queue dialog, reached through three extension accessors over
 * PrintStatusWorkListRepository. The header's print button emits on HomePrintAction.requests. The
 * collector here calls repository.showPanel(), and the dialog is composed while
 * repository.isVisible is true; dismissing it sets that back to false. The left list shows each
 * printer with its pending job count from printWorkMap and selects a printer through
 * selectPrinter. The right list shows repository.workList, and Retry calls connectAndRetry. The
 * view model observes the host lifecycle for as long as this composable is in composition.
 */
package com.fensaren.module_home.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.viewmodel.compose.viewModel
import app.printer.status.PrintStatusWorkListRepository
import com.fensaren.data.printer.work.PrintStatusViewModel
import com.fensaren.export_db.entity.PrintWorkListEntity
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.ui.view.CommonDivider
import com.fensaren.module_home.R
import com.fensaren.module_home.new_ui.view.HomePrintAction
import theme.AppColors
import theme.AppColors2
import theme.AppTypography

/** The print queue's repository (the view model keeps it private). */
internal val PrintStatusViewModel.printStatusWorkListRepository: PrintStatusWorkListRepository
    get() = getPrintStatusWorkListRepository()

/** The jobs waiting per printer serial number. */
internal fun PrintStatusWorkListRepository.printWorkMap(): Map<String, List<PrintWorkListEntity>> = pendingWorkBySn

/** The serial number of the printer whose jobs are listed. */
internal fun PrintStatusWorkListRepository.currentSnFlow(): MutableState<String?> = selectedPrintSn

/**
 * The print queue, opened from the home header's print button (HomePrintAction): the shop's
 * printers with their waiting job counts on the left, the selected printer's jobs on the right,
 * and Retry, which reconnects the printer and sends its recent jobs again.
 */
@Composable
fun PrintQueueDialog() {
    // Scoped to the nearest ViewModelStoreOwner, so the queue state outlives the dialog being
    // hidden or shown again.
    val printStatusViewModel: PrintStatusViewModel = viewModel()
    val repository = printStatusViewModel.printStatusWorkListRepository
    val lifecycleOwner = LocalLifecycleOwner.current
    // The printer list follows the database while the page is created (PrintStatusViewModel.onCreate).
    DisposableEffect(lifecycleOwner) {
        // A lifecycle observer added late is still replayed the events up to the current state, so
        // onCreate reaches the view model even when the page was created earlier. Keying the
        // effect on lifecycleOwner moves the observer if the owner changes.
        lifecycleOwner.lifecycle.addObserver(printStatusViewModel)
        onDispose { lifecycleOwner.lifecycle.removeObserver(printStatusViewModel) }
    }
    // Keyed on Unit, the collector starts once and survives recompositions. A SharedFlow drops
    // emissions that arrive while it has no subscriber, so a print button press made before this
    // composable is composed opens nothing.
    LaunchedEffect(Unit) {
        HomePrintAction.requests.collect { repository.showPanel() }
    }
    // This return sits after both effects so that they stay active while the dialog is hidden.
    // Returning earlier would cancel the collector, and then no button press could show the dialog
    // again.
    if (!repository.isVisible.value) return
    // Dismissing the dialog (back, or a tap outside) only clears isVisible; the selected printer
    // and both lists are kept for the next opening.
    Dialog(onDismissRequest = { repository.isVisible.value = false }) {
        Column(
            modifier = Modifier
                .width(640.dp)
                .height(440.dp)
                .background(AppColors.surfaceColor(), RoundedCornerShape(12.dp))
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = stringResource(R.string.print_queue),
                    modifier = Modifier.weight(1f),
                    style = AppTypography.titleMedium().copy(color = AppColors.primaryText()),
                )
                // Retry leaves the dialog open, so the lists update in place as the repository
                // changes.
                Box(
                    modifier = Modifier
                        .background(AppColors2.primary(), RoundedCornerShape(6.dp))
                        .clickableNoIndication { printStatusViewModel.connectAndRetry() }
                        .padding(horizontal = 14.dp, vertical = 8.dp),
                ) {
                    Text(stringResource(R.string.common_retry), style = AppTypography.buttonText().copy(color = Color.White))
                }
            }
            Row(modifier = Modifier.weight(1f)) {
                // toList takes a copy, so the count, the keys and the items below all index one
                // list even if printerList changes during this composition.
                val printers = repository.printerList.toList()
                LazyColumn(modifier = Modifier.width(200.dp).fillMaxHeight()) {
                    // Items are keyed by serial number, so sn must be unique among the printers,
                    // because LazyColumn rejects duplicate keys.
                    items(printers.size, key = { printers[it].sn }) { index ->
                        val item = printers[index]
                        // The label is the printer's name plus its pending job count; for example,
                        // "Kitchen" with 3 jobs reads "Kitchen(3)", and a serial number with no
                        // entry in the map reads "(0)". A printer counts as selected when its sn
                        // equals the current value, so a null selection highlights none.
                        PrinterItem(
                            "${item.name}(${repository.printWorkMap()[item.sn]?.size ?: 0})",
                            item.sn == repository.currentSnFlow().value,
                        ) {
                            // Selection goes through the repository, and the highlight and the
                            // right-hand list both come from what it then holds.
                            repository.selectPrinter(item.sn)
                        }
                        CommonDivider(color = AppColors2.dividerColor())
                    }
                }
                val works = repository.workList.toList()
                // An empty job list, including when no printer is selected yet, shows a centred
                // placeholder in the remaining width instead of a list.
                if (works.isEmpty()) {
                    Box(modifier = Modifier.weight(1f).fillMaxHeight(), contentAlignment = Alignment.Center) {
                        Text(
                            stringResource(R.string.common_no_data_yet),
                            style = AppTypography.bodyText().copy(color = AppColors.secondaryText()),
                        )
                    }
                } else {
                    LazyColumn(modifier = Modifier.weight(1f).fillMaxHeight().padding(start = 12.dp)) {
                        // The jobs have no key, so they are tracked by position.
                        items(works.size) { index ->
                            PrintWorkItem(works[index])
                        }
                    }
                }
            }
        }
    }
}

/** One printer of the queue: its label (name and waiting jobs); the selected one is highlighted. */
@Composable
fun PrinterItem(label: String, selected: Boolean, onClick: () -> Unit) {
    // The selected printer differs only in its tinted background and bold, coloured text; its size
    // and tap handling match the others.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(if (selected) AppColors.selectedTint() else Color.Transparent)
            .clickableNoIndication { onClick() }
            .padding(horizontal = 12.dp, vertical = 14.dp),
    ) {
        Text(
            text = label,
            style = if (selected) {
                AppTypography.boldStyle().copy(color = AppColors.selectedTextColor())
            } else {
                AppTypography.bodyText().copy(color = AppColors.primaryText())
            },
        )
    }
}

/** One print job: when it was added, the receipt it prints and its state. */
@Composable
fun PrintWorkItem(work: PrintWorkListEntity) {
    // Every field of the job is shown as the stored string, with no formatting or lookup.
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 10.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Row {
            Text(
                text = work.orderType,
                modifier = Modifier.weight(1f),
                style = AppTypography.boldStyle().copy(color = AppColors.primaryText()),
            )
            Text(text = work.printJobStatus, style = AppTypography.bodyText().copy(color = AppColors.secondaryText()))
        }
        Text(text = work.addWorkTime, style = AppTypography.bodyText().copy(color = AppColors.labelColor()))
        CommonDivider(color = AppColors2.dividerColor())
    }
}
