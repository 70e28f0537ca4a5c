/*
 * Shows up to two dialogs, each driven by a flag held in OrderDetailViewModel. The two checks are
 * independent, so both dialogs show together when both flags are true. Each dialog hides itself by
 * setting its own flag back to false, and calls clearCancelReason only when errorMessage2 holds a
 * value. The name typed into the input dialog is passed to confirmCreateTabName.
 */
package com.fensaren.module_order.orderDetail.ui.view

import android.app.Activity

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.fensaren.module_common.ui.bar_tab.dialog.CreateBarTabInputNameDialog
import com.fensaren.module_common.ui.view.ButtonArrangement
import com.fensaren.module_common.ui.view.CommonDialog
import com.fensaren.module_order.R
import com.fensaren.module_order.orderDetail.OrderDetailViewModel

@Composable
fun BarTabDialogViewInOrderDetail(
    viewModel: OrderDetailViewModel,
    activity: Activity
) {

    if (viewModel.dishCancelVisible.value) {
        CreateBarTabInputNameDialog(
            onCloseCallback = {
                viewModel.dishCancelVisible.value = false
                if (viewModel.errorMessage2.value != null) {
                    viewModel.clearCancelReason()
                }
            }, onConfirm = {
                viewModel.confirmCreateTabName(it)
            })
    }

    if (viewModel.seatNumberEnabled.value) {

        // visible is always true here because the enclosing flag check decides whether the dialog
        // is composed at all. The message puts the current tab name in quotes ahead of the
        // localized text.
        CommonDialog(
            visible = true,
            title = stringResource(id = R.string.bar_tab_notice),
            message = "\"${viewModel.tabName.value}\" " + stringResource(id = R.string.bar_tab_exist_same_bar_tab),
            cancelTitle = stringResource(id = R.string.bar_tab_rename),
            arrangement = ButtonArrangement.Single,
            onClose = {
                viewModel.onCloseCallback?.invoke()
                viewModel.onCompleted = null
            },
            onCancel = {
                viewModel.seatNumberEnabled.value = false
                if (viewModel.errorMessage2.value != null) {
                    viewModel.clearCancelReason()
                }
            },

            )
    }
}
