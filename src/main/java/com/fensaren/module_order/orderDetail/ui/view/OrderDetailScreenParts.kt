package com.fensaren.module_order.orderDetail.ui.view

import androidx.compose.material.AlertDialog
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.fensaren.module_order.R
import com.fensaren.module_order.orderDetail.OrderDetailViewModel

/** Tells the cashier the kitchen request is still running, while [state] is true. */
@Composable
fun KitchenBusyDialog(state: MutableState<Boolean>) {
    if (!state.value) return
    AlertDialog(
        onDismissRequest = { state.value = false },
        text = { Text(stringResource(R.string.order_kitchen_busy)) },
        confirmButton = { TextButton(onClick = { state.value = false }) { Text(stringResource(R.string.common_confirm)) } },
    )
}

/** The order detail's cart panel (OrderDetailShopCartView). */
@Composable
fun orderDetailShopCartView(viewModel: OrderDetailViewModel) = OrderDetailShopCartView(viewModel)

/** The order detail's return-dishes action at the screen edge: opens the return (refund) dialog. */
@Composable
fun orderDetailReturnView(modifier: Modifier, viewModel: OrderDetailViewModel) {
    if (viewModel.orderDetail.value?.hisSubOrders.isNullOrEmpty()) return
    TextButton(modifier = modifier, onClick = { viewModel.showRefundDialog.value = true }) {
        Text(stringResource(R.string.order_return_dishes))
    }
}

/**
 * The order detail's more-actions menu (open while [OrderDetailViewModel.printing]): clear the cart
 * ([showClearCartConfirm] asks first) and close the table's dining ([closeDiningButtonPopup]).
 */
@Composable
fun OrderDetailMoreMenu(
    viewModel: OrderDetailViewModel,
    showClearCartConfirm: MutableState<Boolean>,
    closeDiningButtonPopup: MutableState<Boolean>,
) {
    androidx.compose.foundation.layout.Box {
        TextButton(onClick = { viewModel.printing.value = true }) { Text("...") }
        androidx.compose.material.DropdownMenu(expanded = viewModel.printing.value, onDismissRequest = { viewModel.printing.value = false }) {
            androidx.compose.material.DropdownMenuItem(onClick = {
                viewModel.printing.value = false
                showClearCartConfirm.value = true
            }) { Text(stringResource(R.string.order_clear_shopCart)) }
            androidx.compose.material.DropdownMenuItem(onClick = {
                viewModel.printing.value = false
                closeDiningButtonPopup.value = true
            }) { Text(stringResource(R.string.order_close_dining)) }
        }
    }
}
