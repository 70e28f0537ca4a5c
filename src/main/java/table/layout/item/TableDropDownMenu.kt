/*
 * Renders the action menu for one table. The menu is open only while the shared TableViewModel's
 * tableNumState equals this table's id, and each action sets that state back to null to close it.
 * The QR-code actions depend on tableQrCodeEnabled. Quick checkout needs the order setting, at
 * least one order and a table that isn't disabled. Transfer depends on canFenveTix for the table's
 * employee_id.
 */
package table.layout.item

import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.data.table.model.TableListItemModel
import com.fensaren.module_common.ui.view.CommonDropdownMenu
import com.fensaren.module_table.R
import com.fensaren.module_table.view_model.TableViewModel

@Composable
fun TableDropDownMenu(tableItem: TableListItemModel) {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so every table's
    // menu reads and writes the same tableNumState.
    val tableViewModel = viewModel<TableViewModel>()
    val modifier = Modifier.heightIn(
        min = 38.dp, max = 190.dp
    )
    // Because tableNumState holds a single id, at most one table's menu is expanded at a time.
    val expanded = tableViewModel.tableNumState.value == tableItem.table_id
    val offset = DpOffset(0.dp, 0.dp)
    CommonDropdownMenu(expanded = expanded,
        onDismissRequest = { tableViewModel.tableNumState.value = null },
        modifier = modifier,
        offset = offset,
        content = {
            if (tableViewModel.tableQrCodeEnabled) {
                DropdownMenuItem(
                    R.drawable.ic_generate_code_and_print,
                    stringResource(R.string.code_generate_and_print_new_temporary_code)
                ) {
                    tableViewModel.generateAndPrintTemporaryCode(tableItem.table_id)
                    tableViewModel.tableNumState.value = null
                }
                // The label counts only codes whose code_type is "temporary": codes typed
                // temporary, temporary and fixed give 2. A null code list gives 0.
                DropdownMenuItem(
                    R.drawable.ic_clear_codes, stringResource(
                        R.string.code_clear_temporary_code,
                        tableItem.table_code_list?.filter { it.code_type == "temporary" }?.size
                            ?: 0
                    )
                ) {
                    tableViewModel.clearTemporaryCode(tableItem.table_id)
                    tableViewModel.tableNumState.value = null
                }
            }

            if (tableViewModel.orderSettingFlag && !tableItem.order_ids.isNullOrEmpty() && !tableViewModel.isTableDisabled(
                    tableItem
                )
            ) {
                DropdownMenuItem(
                    R.drawable.ic_quick_checkout,
                    stringResource(R.string.quick_checkout)
                ) {
                    // This check is repeated because the click runs later than the check that
                    // showed the item, and it guards the [0] access below.
                    if (!tableItem.order_ids.isNullOrEmpty()) {
                        // Only the first order on the table is checked out, even when several are
                        // listed.
                        tableViewModel.toCheckoutPage(tableItem.order_ids!![0], tableViewModel.printOnCheckout.value)
                        tableViewModel.tableNumState.value = null
                        tableViewModel.setTableGroupName(tableItem.table_id)
                    }
                }
            }

            if (tableViewModel.canFenveTix(tableItem.employee_id)) {
                // Transfer is offered only when canFenveTix allows it for this table's
                // employee_id.
                DropdownMenuItem(
                    R.drawable.ic_quick_transfer_order,
                    stringResource(R.string.order_transfer_order)
                ) {
                    // The table is handed to selectTable before the menu is closed.
                    tableViewModel.selectTable(tableItem)
                    tableViewModel.tableNumState.value = null
                }
            }

        })
}
