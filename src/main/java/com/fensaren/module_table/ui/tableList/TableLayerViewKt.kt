/*
 * Builds the table screen's overlay layer from TableViewModel state: the abnormal-table prompt,
 * the diner-count, move-table and staff-selection dialogs, the delivery banner, the caller ID
 * dialogs, the top bar and a checkout dialog. Each dialog is shown according to a view model flag,
 * and its callbacks send the result back to the view model, which then closes the table, moves an
 * order or selects staff.
 */
package com.fensaren.module_table.ui.tableList

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.ui.singletons.DeliveryBanner
import com.fensaren.module_common.ui.view.NewCommonDialog
import com.fensaren.module_common.ui.view.dialog.CommonDialog
import com.fensaren.module_common.ui.view.dialog.SelectAccountDialog
import com.fensaren.module_crm.caller_id.ui.CallerIDListDialog
import com.fensaren.module_crm.caller_id.ui.CallerIDSearchDialog
import com.fensaren.module_crm.caller_id.ui.CallerIDShowDialog
import com.fensaren.module_table.R
import com.fensaren.module_table.view_model.TableViewModel
import movetable.showMoveTableDialog
import quantity.QuantityDialog
import app.common.util.ToastHelper
import topbar.TopBar

@Composable
fun TableLayerView(viewModel: TableViewModel) {
    // Confirming closes the current table before clearing the flag; cancel and dismiss only clear
    // it.
    NewCommonDialog(
        visible = viewModel.showAbnormalTips().value,
        titleText = stringResource(id = R.string.table_abnormal_tips),
        confirmText = stringResource(id = R.string.common_confirm),
        dismissText = stringResource(id = R.string.common_cancel),
        onConfirmAction = {
            viewModel.closeTable(viewModel.currentTableNum())
            viewModel.showAbnormalTips().value = false
        },
        onCancelAction = {
            viewModel.showAbnormalTips().value = false
        },
        onDismissAction = {
            viewModel.showAbnormalTips().value = false
        }
    )
    if (viewModel.showPeopleDiningNumber().value) {
        // The dialog appears only when pending order params exist; a null diner count defaults to
        // 1 and a null table number to "". Cancel discards those pending params.
        viewModel.placeOrderParams()?.let {
            QuantityDialog(
                peopleDiningNumber = it.peopleDiningNumber ?: 1,
                tableNum = it.tableNum ?: "",
                onConfirm = {
                    viewModel.confirmEditPeopleDiningNumber(it)
                },
                onCancel = {
                    viewModel.resetPendingParams()
                }
            )
        }
    }

    showMoveTableDialog(viewModel) {
        // In move mode the source order, source table and target come from the stored move state,
        // and a null target id is passed as "".
        if (viewModel.isMoveTableMode()) {
            //mode中路线
            viewModel.moveTableWithCheckPayment(
                viewModel.moveSourceOrderId(),
                viewModel.moveSourceTableNum(),
                viewModel.moveTargetTableId() ?: ""
            )
        } else {
            //普通路线
            val targetTableId =
                viewModel.tableListItems()?.itemSnapshotList?.find {
                    it?.table_id == viewModel.selectedTableId()
                }
            // Only the first order id is moved; a missing table or one without orders shows a
            // toast instead.
            if (targetTableId?.order_ids?.isNotEmpty() == true) {
                viewModel.moveTableWithCheckPayment(
                    targetTableId?.order_ids?.firstOrNull() ?: "",
                    viewModel.moveTargetTableNum(),
                    targetTableId?.table_id ?: ""
                )
            } else {
                ToastHelper.showInfoText("table id error")
            }

        }
    }

    if (viewModel.showSelectStaffDialog().value) {
        // The same state that gates this block is passed in as open.
        SelectAccountDialog(
            open = viewModel.showSelectStaffDialog(),
            accountList = viewModel.accountList(),
            onConfirm = {
                viewModel.selectStaff(it.user_id)
            }
        )
    }
    DeliveryBanner()
    CallerIDShowDialog()
    CallerIDListDialog()
    CallerIDSearchDialog()
    TopBar(topBarState = viewModel.topBarState())
    // The checkout dialog is driven directly by the view model's checkoutPageState property.
    CommonDialog(viewModelState = viewModel.checkoutPageState)

}
