/*
 * Renders one printer's print jobs as a Compose table page. The fragment decodes the printer from
 * its route argument and looks up that printer's live job list in the activity-scoped
 * PrintJobViewModel. It then passes the list, with the fragment-scoped PrintJobFragmentViewModel,
 * to printJobPage. The page composes a filter bar, a header with select-all, the filtered rows and
 * a bottom bar. All of these share the fragment view model's selection, filter, badge and dialog
 * flags. Row icons and bottom buttons first set autoPrint and searchText, then raise a dialog
 * flag; the dialog's confirm passes those values on to the delete or print call.
 */
package com.fensaren.module_printer.printer.job.ui

import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.GsonUtils
import com.fensaren.export_db.entity.PrinterEntity
import com.fensaren.module_printer.printer.job.viewModel.PrintJobFragmentViewModel
import com.fensaren.module_printer.printer.job.viewModel.PrintJobViewModel
import dagger.hilt.android.AndroidEntryPoint
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.fensaren.export_db.entity.PrintWorkListEntity
import com.fensaren.module_common.ext.clickableNoIndication
import com.fensaren.module_common.model.LabelValueBean
import com.fensaren.module_common.ui.view.EmptyView
import com.fensaren.module_common.ui.view.FilterBtn
import com.fensaren.module_common.ui.view.NewCommonDialog
import com.fensaren.module_printer.R
import com.fensaren.module_printer.printer.model.PrintJobKey
import com.fensaren.project_common.new_printer.PrinterStatus
import com.fensaren.project_common.new_printer.connectStatus.PrinterStatusManager
import app.common.util.StringResUtils
import app.common.util.ToastHelper
import theme.AppColors
import theme.AppColors2
import theme.AppTypography
import app.ui.filter.FilterOptionsDialog

/**
 * Reached by the /print/work_fragment route. Its printerJson argument carries a serialized
 * PrinterEntity, which Content decodes each time it composes.
 */
@Route(path = "/print/work_fragment")
@AndroidEntryPoint
class PrintJobFragment : Hilt_PrintJobFragment() {
    /**
     * Set from the route's printerJson argument during the ARouter injection in onCreate.
     */
    @Autowired
    @JvmField
    var printerJson: String? = null;

    /**
     * Scoped to the host activity, so printWorkMap here is the same map the activity's view model
     * holds.
     */
    val activityViewModel: PrintJobViewModel by activityViewModels()
    /**
     * Scoped to this fragment. Holds the page's selection, status filter, badge count and dialog
     * flags.
     */
    val fragmentViewModel: PrintJobFragmentViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fills printerJson from the fragment arguments, and Content relies on that value.
        ARouter.getInstance().inject(this)
    }

    @Composable
    override fun Content() {
        // The map lookup below uses this freshly decoded object as its key. It finds a list only
        // if PrinterEntity's equals matches the stored key.
        val printer = GsonUtils.fromJson(printerJson, PrinterEntity::class.java)

        // Null when the printer has no entry. printJobPage then gets null, and the list area falls
        // back to its empty state.
        val printJobList = activityViewModel.printWorkMap[printer]

        // Hand a snapshot copy of the printer's jobs to the fragment view model
        fragmentViewModel.printJobs = printJobList?.toList()

        // The live SnapshotStateList is passed here, not the copy, so the page's reads keep
        // following changes to the map's list.
        printJobPage(printer, printJobList, fragmentViewModel)
    }
}

/**
 * Top row of the page. Shows the printer's connection state, offers a check action when the
 * printer is not connected, and opens the status filter at the right end.
 */
@Composable
private fun printJobFilterBar(
    printerBean: PrinterEntity,
    viewModel: PrintJobFragmentViewModel
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = stringResource(R.string.print_print_status) + ":",
            style = AppTypography.body().copy(color = AppColors.secondaryText())
        )
        Spacer(modifier = Modifier.width(8.dp))

        // Looked up by serial number. A missing entry gives null, which falls to the else branch.
        val status = PrinterStatusManager.getInstance().printerStatuses[printerBean.sn]
        when (status) {
            PrinterStatus.connected -> {
                statusChip(
                    stringResource(R.string.printer_connected),
                    AppColors.success()
                )
            }

            PrinterStatus.connecting -> {
                statusChip(
                    stringResource(R.string.printer_connecting),
                    AppColors.accent()
                )
            }

            else -> {
                // Any status other than connected or connecting, including null, shows as
                // disconnected and adds a check button.
                statusChip(
                    stringResource(R.string.payment_disconnected),
                    AppColors.accent()
                )
                Spacer(modifier = Modifier.width(8.dp))
                Box(
                    modifier = Modifier
                        .clickableNoIndication {
                            // Hands the whole printer entity, not just its serial, to the view
                            // model's connection check.
                            viewModel.checkPrinterConnect(printerBean)
                        }
                        .border(
                            width = 1.dp,
                            color = AppColors.secondaryText(),
                            shape = RoundedCornerShape(4.dp)
                        )
                        .padding(horizontal = 12.dp, vertical = 6.dp)
                ) {
                    Text(
                        text = stringResource(R.string.print_check),
                        style = AppTypography.caption().copy(
                            color = AppColors.secondaryText()
                        )
                    )
                }
            }
        }
        // This weighted spacer pushes the filter button to the right edge of the row.
        Spacer(modifier = Modifier.weight(1f))

        // The button shows the label of the currently chosen status option.
        val statusText = viewModel.selectedStatus.value.label
        // The click only raises showStatusFilter. FilterOptionsDialog in printJobPage reads that
        // flag to show itself.
        FilterBtn(
            text = statusText,
            onClick = { viewModel.showStatusFilter.value = true }
        )
    }
}

/**
 * Header row with a select-all checkbox and column titles. Their weights must match the cells in
 * printJobRow so the columns line up.
 */
@Composable
private fun printJobTableHeader(
    list: SnapshotStateList<PrintWorkListEntity>?,
    viewModel: PrintJobFragmentViewModel
){
    val selectedKeys = viewModel.selectedKeys.value
    // Keeps the rows whose PrintJobKey of printId and printerSn is in the selection. PrintJobKey
    // equality therefore decides membership.
    val resultList = list?.filter { selectedKeys.contains(PrintJobKey(it.printId, it.printerSn)) }
    // True only when the list is non-empty and every row's key is selected. For example, 3 rows
    // with 3 keys gives true, and 3 rows with 2 keys gives false. An empty or null list is always
    // false. The count is taken against the whole unfiltered list, not only the rows visible under
    // the status filter.
    val isAllSelected = !list.isNullOrEmpty() && resultList?.size == (list?.size ?: 0)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .background(AppColors.headerBackground())
            .padding(horizontal = 17.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // 全选 Checkbox
        Row(
            modifier = Modifier.clickable {
                // A full selection is cleared. No selection or a partial one hands the entire
                // unfiltered list to selectAll.
                if (isAllSelected) viewModel.clearSelection()
                else viewModel.selectAll(list)
            },
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(
                    if (isAllSelected) R.drawable.icon_checkbox_check_svg
                    else R.drawable.icon_checkbox_uncheck_svg
                ),
                contentDescription = "",
                modifier = Modifier.size(22.dp)
            )
            // Keeps the header columns in line with the 16dp gap that each row places after its
            // checkbox.
            Spacer(modifier = Modifier.size(16.dp))
        }
        // The weights 1.4, 1.4, 1.6, 1.0 and 1.0 must stay in step with printJobRow's cell
        // weights.
        headerText(stringResource(R.string.table_meal_number), 1.4f)
        headerText(stringResource(R.string.print_receipt_types), 1.4f)
        headerText(stringResource(R.string.print_queue_order_time), 1.6f)
        headerText(stringResource(R.string.order_status), 1.0f)
        headerText(stringResource(R.string.end_operation), 1.0f) // Action
    }
}

/**
 * Lays out the page and owns its three dialogs, each shown from a flag in the view model. Choosing
 * a filter option first clears the selection and stores the option index in pageNumber. An index
 * outside statusOptions falls back to an all-status option with an empty value, which turns
 * filtering off in printJobList.
 */
@Composable
fun printJobPage(
    printer: PrinterEntity,
    list: SnapshotStateList<PrintWorkListEntity>?,
    orderRecordFragmentViewModel: PrintJobFragmentViewModel
) {
    Box(modifier = Modifier.fillMaxSize()) {

        // The 80dp bottom padding keeps the list clear of the 60dp bottom bar laid over the Box's
        // bottom edge. The empty click handler makes the column take taps without visual feedback.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(AppColors.pageBackground())
                .padding(start = 20.dp, top = 20.dp, end = 20.dp, bottom = 80.dp)
                .clickableNoIndication {},
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // 顶部标签和过滤
            printJobFilterBar(printer, orderRecordFragmentViewModel)

            Spacer(modifier = Modifier.height(8.dp))

            printJobTableHeader(list, orderRecordFragmentViewModel)

            // A null list falls back to a fresh empty list, so printJobList shows its empty view.
            printJobList(list ?: mutableStateListOf(), orderRecordFragmentViewModel)
        }

        // Composed after the column in the same Box, so it draws on top of the column's bottom
        // padding.
        printJobBottomBar(
            modifier = Modifier.align(Alignment.BottomCenter),
            viewModel = orderRecordFragmentViewModel
        )
    }

    // 过滤弹框
    FilterOptionsDialog(
        visible = orderRecordFragmentViewModel.showStatusFilter.value,
        options = orderRecordFragmentViewModel.statusOptions,
        checkIfSelect = { _, index ->
            orderRecordFragmentViewModel.statusOptions.getOrNull(index) == orderRecordFragmentViewModel.selectedStatus.value
        },
        onDismiss = {
            orderRecordFragmentViewModel.showStatusFilter.value = false
        },
        onSelect = { _, index ->
            orderRecordFragmentViewModel.selectedKeys.value = emptySet()
            orderRecordFragmentViewModel.pageNumber = index
            orderRecordFragmentViewModel.selectedStatus.value = orderRecordFragmentViewModel.statusOptions.getOrNull(index)
                ?: LabelValueBean(StringResUtils.getStringResource(R.string.transaction_all_status), "")
            orderRecordFragmentViewModel.showStatusFilter.value = false
        }
    )

    // Delete confirmation. autoPrint true means a row's delete icon opened it, with searchText
    // holding that row's printId. false means the bottom bar opened it with an empty searchText.
    // Confirming clears the flag first, then passes autoPrint, the printer's serial and searchText
    // to deleteSelPrintJob.
    NewCommonDialog(
        show = orderRecordFragmentViewModel.showDialog.value,
        title = stringResource(R.string.print_removed_confirmation),
        message = if (orderRecordFragmentViewModel.autoPrint) stringResource(R.string.print_remove_job_tips) else stringResource(R.string.print_remove_all_jobs),
        onFirst = {
            orderRecordFragmentViewModel.showDialog.value = false
            orderRecordFragmentViewModel.deleteSelPrintJob(orderRecordFragmentViewModel.autoPrint, printer.sn, orderRecordFragmentViewModel.searchText)
        },
        onCancel = {
            orderRecordFragmentViewModel.showDialog.value = false
        },
        onDismissRequest = {
            orderRecordFragmentViewModel.showDialog.value = false
        },
    )

    // Reprint confirmation. It uses showProgress as its visibility flag and the same autoPrint and
    // searchText convention. Unlike delete, confirm passes the whole printer entity to
    // printSelPrintJob.
    NewCommonDialog(
        show = orderRecordFragmentViewModel.showProgress.value,
        title = stringResource(R.string.print_comfirmation),
        message = if (orderRecordFragmentViewModel.autoPrint) stringResource(R.string.print_reprint_all_jobs) else stringResource(R.string.print_reprint_all_jobs),
        onFirst = {
            orderRecordFragmentViewModel.showProgress.value = false
            orderRecordFragmentViewModel.printSelPrintJob(orderRecordFragmentViewModel.autoPrint, printer, orderRecordFragmentViewModel.searchText)
        },
        onCancel = {
            orderRecordFragmentViewModel.showProgress.value = false
        },
        onDismissRequest = {
            orderRecordFragmentViewModel.showProgress.value = false
        },
    )
}

/**
 * Filters the rows by the selected status and sorts them newest first by addWorkTimestamp. It
 * publishes the visible row count for the bottom bar, then shows either an empty view or a lazy
 * list.
 */
@Composable
private fun printJobList(
    list: SnapshotStateList<PrintWorkListEntity>,
    viewModel: PrintJobFragmentViewModel
) {
    val sortedList = list.filter {
        val option = viewModel.selectedStatus.value
        // An empty option value means all statuses. Otherwise a row stays only if its
        // printJobStatus equals the value exactly. For example, the value Failed keeps Failed rows
        // and drops Pending and Expired ones.
        option.value.isEmpty() || it.printJobStatus == option.value
    }.sortedByDescending { it.addWorkTimestamp }
    // Written during composition on every pass. The bottom bar's count therefore reflects the
    // filtered rows, not the full list.
    viewModel.badgeCount.value = sortedList.size
    if (sortedList.isEmpty()) {
        EmptyView(
            modifier = Modifier.fillMaxWidth(),
            imageRes = R.drawable.icon_common_empty_svg,
            text = stringResource(R.string.common_no_data_yet)
        )
    } else {
        LazyColumn(
            modifier = Modifier.fillMaxWidth()
        ) {
            // The index comes from the sorted, filtered list and drives row striping in
            // printJobRow.
            itemsIndexed(sortedList) { index, item ->
                printJobRow(index, item, viewModel)
            }
        }
    }
}

/**
 * One table row: selection checkbox, order info, type, time, status chip, and per-row print and
 * delete icons.
 */
@Composable
internal fun printJobRow(
    index: Int,
    record: PrintWorkListEntity,
    viewModel: PrintJobFragmentViewModel
) {

    // The checkbox image follows this value. A tap on the checkbox area alone asks the view model
    // to toggle this record.
    val isSelected = viewModel.isSelected(record)
    // Even indexes use surface and odd ones use surfaceVariant. For example, index 0 is surface
    // and index 1 is surfaceVariant.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(60.dp)
            .background(if (index % 2 == 0) AppColors.surface() else AppColors.surfaceVariant())
            .padding(horizontal = 17.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Only the checkbox is clickable, not the whole row.
        Row(
            modifier = Modifier
                .clickable {
                    viewModel.toggleSelection(record)
                },
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(
                    if (isSelected) R.drawable.icon_checkbox_check_svg
                    else R.drawable.icon_checkbox_uncheck_svg
                ),
                contentDescription = "",
                modifier = Modifier.size(22.dp)
            )
        }
        Spacer(modifier = Modifier.size(16.dp))
        Row(
            modifier = Modifier
                .weight(1.4f),
            verticalAlignment = Alignment.Top
        ) {
            // Failed and Expired jobs get a warning icon plus spacer. These take 34dp of the cell
            // and leave less width for the order info text.
            if (record.printJobStatus == "Failed" || record.printJobStatus == "Expired") {
                Image(
                    painter = painterResource(R.drawable.ic_tips_warn),
                    contentDescription = "",
                    modifier = Modifier.size(24.dp)
                )
                Spacer(modifier = Modifier.size(10.dp))
            }
            // Given a plain Modifier, the text shares the weighted cell with the warning icon
            // instead of taking its own weight.
            jobText(record.orderInfo, Modifier)
        }
        jobText(record.orderType, Modifier.weight(1.4f))
        jobText(record.addWorkTime, Modifier.weight(1.6f))
        // Both label and color come from the raw status string. Anything unrecognised, including
        // null, shows as pending in the neutral color.
        statusChip(
            toStatusText(record.printJobStatus),
            statusColor(record.printJobStatus),
            Modifier.weight(1.0f)
        )
        Row(
            modifier = Modifier.weight(1.0f),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(40.dp)
        ) {
            // Pending jobs get no print icon. A same-size 24dp spacer keeps the delete icon where
            // it sits on other rows.
            if (record.printJobStatus != "Pending") {
                Image(
                    painter = painterResource(R.drawable.ic_print_print_svg),
                    contentDescription = "print",
                    modifier = Modifier
                        .clickableNoIndication {
                            // Marks a single-job action: autoPrint true, with this row's printId
                            // carried in searchText to the reprint confirmation.
                            viewModel.autoPrint = true
                            viewModel.searchText = record.printId
                            viewModel.showProgress.value = true
                        }
                        .size(24.dp)
                )
            } else {
                Spacer(modifier = Modifier.size(24.dp))
            }
            Image(
                painter = painterResource(R.drawable.ic_print_delete_svg),
                contentDescription = "Delete",
                modifier = Modifier
                    .clickableNoIndication {
                        // Uses the same single-job convention for delete, then raises the delete
                        // confirmation.
                        viewModel.autoPrint = true
                        viewModel.searchText = record.printId
                        viewModel.showDialog.value = true
                    }
                    .size(24.dp)
            )
        }
    }
}

/**
 * Bottom bar showing the count of visible records. Its delete and print buttons act on the
 * selected keys.
 */
@Composable
private fun printJobBottomBar(
    modifier: Modifier,
    viewModel: PrintJobFragmentViewModel
){
    // Set by printJobList during composition, so this is the number of rows left after the status
    // filter.
    val count = viewModel.badgeCount.value
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(60.dp)
            .drawBehind {
                // top divider line
                drawLine(
                    color = Color.LightGray,
                    start = Offset(0f, 0f),
                    end = Offset(size.width, 0f),
                    strokeWidth = 1.dp.toPx()
                )
            }
            .background(AppColors.surface())
            .padding(horizontal = 20.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // The label is built in code as English text, not from a string resource.
        Text(
            text = "$count Record(s)",
            style = AppTypography.body().copy(
                color = AppColors.primaryText()
            )
        )

        Spacer(modifier = Modifier.weight(1f))

        // Delete按钮
        Button(
            onClick = {
                if (viewModel.selectedKeys.value.isEmpty()) {
                    // With no selected key, only an error toast shows and no dialog opens.
                    ToastHelper.showErrorRes(R.string.print_select_order)
                } else {
                    // autoPrint false with an empty searchText marks a bulk action, unlike a row
                    // icon, which sets a printId.
                    viewModel.autoPrint = false
                    viewModel.searchText = ""
                    viewModel.showDialog.value = true
                }
            },
            shape = RoundedCornerShape(8.dp),
            colors = ButtonDefaults.buttonColors(
                backgroundColor = AppColors.accent()
            ),
            content = {
                Text(
                    text = stringResource(R.string.transaction_delete),
                    style = AppTypography.body().copy(color = AppColors.primaryText())
                )
            }
        )
        Spacer(modifier = Modifier.width(12.dp))

        // Print按钮
        Button(
            onClick = {
                if (viewModel.selectedKeys.value.isEmpty()) {
                    // Same guard as delete: with nothing selected, the reprint dialog stays
                    // closed.
                    ToastHelper.showErrorRes(R.string.print_select_order)
                } else {
                    // Sets the bulk-action convention, then raises showProgress, the reprint
                    // confirmation's flag.
                    viewModel.autoPrint = false
                    viewModel.searchText = ""
                    viewModel.showProgress.value = true
                }
            },
            shape = RoundedCornerShape(8.dp),
            colors = ButtonDefaults.buttonColors(
                backgroundColor = AppColors2.neutral()
            ),
            content = {
                Text(
                    text = stringResource(R.string.transaction_print),
                    style = AppTypography.body().copy(color = AppColors.primaryText())
                )
            }
        )
    }
}

/**
 * The RowScope receiver gives access to weight, so each title takes its share of the header row's
 * width.
 */
@Composable
private fun RowScope.headerText(
    text: String,
    weight: Float
){
    Text(
        modifier = Modifier.weight(weight),
        text = text,
        style = AppTypography.body().copy(
            color = Color.White
        )
    )
}

/**
 * Cell text limited to one line with an ellipsis, so long values do not grow the fixed-height row.
 */
@Composable
private fun jobText(text: String, modifier: Modifier){
    Text(
        text = text,
        modifier = modifier,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
        style = AppTypography.bodySmall().copy(color = AppColors.bodyText())
    )
}

/**
 * Colored badge for a status. A null modifier falls back to a plain Modifier, and TopStart keeps
 * the badge at its natural size inside a wider weighted cell.
 */
@Composable
private fun statusChip(text: String, backgroundColor: Color, modifier: Modifier? = Modifier) {
    Box(
        modifier = modifier ?: Modifier,
        contentAlignment = Alignment.TopStart)
    {
        Text(
            text = text,
            modifier = Modifier
                .background(
                    color = backgroundColor,
                    shape = RoundedCornerShape(4.dp)
                )
                .padding(horizontal = 12.dp, vertical = 6.dp),
            style =  AppTypography.label().copy(color = Color.White)

        )
    }
}

/**
 * Pending and any unknown or null status share the neutral color. Expired maps to warning and
 * Failed to error.
 */
private fun statusColor( status: String?): Color {
    return when (status) {
        "Pending" -> AppColors2.neutral()
        "Expired" -> AppColors.warning()
        "Failed" -> AppColors.error()
        else -> AppColors2.neutral()
    }
}
/**
 * Composable because it reads string resources. Unknown or null statuses get the pending label, to
 * match statusColor's fallback.
 */
@Composable
private fun toStatusText(status: String?): String {
    return when (status) {
        "Pending" -> stringResource(R.string.print_pending)
        "Expired" -> stringResource(R.string.print_expired)
        "Failed" -> stringResource(R.string.print_failed)
        else -> stringResource(R.string.print_pending)
    }
}
