/*
 * Shows the overlays for an online order history detail by handing a drawer and a dialog layer to
 * teleport, each under a key picked by invoiceSupportedForDeliveryState. Both layers read and
 * write one DeliveryOrderDetailViewModel, whose state values decide what is visible and get reset
 * by the callbacks.
 */
package com.fensaren.module_order_list.history.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel

import app.order.drawer.OnlineOrderDetailDrawer

import cancelorder.dialog.RetryView

import com.fensaren.module_common.ui.teleport.TeleportKey
import com.fensaren.module_common.ui.teleport.view.teleport
import com.fensaren.module_common.ui.view.CommonDialog
import com.fensaren.module_delivery.order_detail.DeliveryOrderDetailViewModel
import com.fensaren.module_order.OrderRecordViewModelV2
import com.fensaren.module_order_list.R

import filtersearch.FilterSearchView

import printer.PrinterView

import topbar.TopBar

@Composable
fun OnlineHistoryDetailView(orderRecordViewModel: OrderRecordViewModelV2) {
    // viewModel() returns the instance held by the current LocalViewModelStoreOwner, so
    // recompositions reuse the same instance.
    val dlVM: DeliveryOrderDetailViewModel = viewModel()

    // The key is read again on each recomposition: true picks the online drawer key and false the
    // third-party key.
    val teleportKey = if (dlVM.invoiceSupportedForDeliveryState.value) {
        TeleportKey.ONLINE_HISTORY_DETAIL_DRAWER
    } else {
        TeleportKey.THIRD_PARTY_HISTORY_DETAIL_DRAWER
    }
    teleport(
        orderRecordViewModel.state.value,
        teleportKey,
        LocalContext.current,
        LocalViewModelStoreOwner.current
    ) {
        // The drawer is open while detailIndexState is 0 or more, and closing it stores -1. For
        // example, an index of 2 shows it and -1 hides it.
        OnlineOrderDetailDrawer(
            dlVM.detailIndexState.value >= 0,
            drawerClosed = {
                dlVM.detailIndexState.value = -1
            },
            orderDetailModel = dlVM.orderDetailState.value,
        )
    }

    // The dialog key follows the same true/false rule as the drawer key.
    val teleport2 = if (dlVM.invoiceSupportedForDeliveryState.value) {
        TeleportKey.ONLINE_HISTORY_DETAIL_DIALOG
    } else {
        TeleportKey.THIRD_PARTY_HISTORY_DETAIL_DIALOG
    }
    teleport(
        orderRecordViewModel.state.value,
        teleport2,
        LocalContext.current,
        LocalViewModelStoreOwner.current
    ) {
        TopBar(error = dlVM.printErrorState)

        // The printer view stays visible only while printTagState is true, and the back callback
        // clears it.
        if (dlVM.printTagState.value) {
            PrinterView(
                showPrintButtons = { dlVM.printOrder() },
                printOrder = { dlVM.printOrder(true) },
                printTagButton = { dlVM.printTag() },
                backToPrintButtons = { dlVM.printTagState.value = false },
            )
        }

        RetryView()

        // On confirm the flag is cleared first, and confirmRefund runs only when orderDetailState
        // is not null. When it is null, the dialog simply closes.
        if (dlVM.refundDialogState.value) {
            CommonDialog(
                show = true,
                title = stringResource(R.string.online_refund_refund),
                onConfirm = {
                    dlVM.refundDialogState.value = false
                    dlVM.orderDetailState.value?.let {
                        dlVM.confirmRefund(it)
                    }
                },
                onDismiss = { dlVM.refundDialogState.value = false },
                onCancel = { dlVM.refundDialogState.value = false },
            ) {
                dlVM.orderDetailState.value?.let { FilterSearchView(it) }
            }
        }

        // Each of the three callbacks only clears the flag.
        if (dlVM.refundNotAllowedDialogState.value) {
            CommonDialog(
                show = true,
                title = stringResource(R.string.settlement_confirm_dialog_title),
                text = stringResource(R.string.online_refund_not_support_tips),
                onConfirm = { dlVM.refundNotAllowedDialogState.value = false },
                onDismiss = { dlVM.refundNotAllowedDialogState.value = false },
                onCancel = { dlVM.refundNotAllowedDialogState.value = false },
            )
        }
    }
}
