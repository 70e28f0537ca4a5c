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
import com.fensaren.data.order.model.detail_v2.ext.isBarTabOrder
import app.order.dialog.SearchField
import quantity.QuantityDialog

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

/**
 * The order detail's cart panel (OrderDetailShopCartView) and the dialogs its top bar and dish panel open: the
 * diners (changePeopleDiningNumber), the note sent with the next dishes (amountText) and how many of the selected
 * dish go back (checkPermissionDishRefund).
 */
@Composable
fun orderDetailShopCartView(viewModel: OrderDetailViewModel) {
    OrderDetailShopCartView(viewModel)
    if (viewModel.guestCountDialogVisible.value) {
        QuantityDialog(value = viewModel.tabCount.value, label = viewModel.tableNum.value, onConfirm = {
            viewModel.guestCountDialogVisible.value = false
            QuantityChangeLambda(viewModel)(it)
        }, onCancel = { viewModel.guestCountDialogVisible.value = false })
    }
    SearchField(viewModel.remarkDialogVisible, viewModel.amountText.value) {
        viewModel.amountText.value = it.trim()
        viewModel.remarkDialogVisible.value = false
    }
    val dish = viewModel.selectedDish.value
    if (viewModel.cancelProductDialogVisible.value && dish != null) {
        QuantityDialog(value = 1, label = dish.spuName, max = dish.quantity, onConfirm = {
            viewModel.cancelProductDialogVisible.value = false
            viewModel.checkPermissionDishRefund(it)
        }, onCancel = { viewModel.cancelProductDialogVisible.value = false })
    }
}

/** The order detail's panel of the ordered dish picked in the list (return, re-order, price). */
@Composable
fun orderDetailReturnView(modifier: Modifier, viewModel: OrderDetailViewModel) = OrderDetailReturnView(modifier, viewModel)

/**
 * The order detail's more-actions menu (TableOrderDetailMoreActionDropDownMenu, open while
 * [OrderDetailViewModel.printing]): its remove-all item asks first ([showClearCartConfirm]) and its print item
 * opens the print dialog ([closeDiningButtonPopup]).
 */
@Composable
fun OrderDetailMoreMenu(
    viewModel: OrderDetailViewModel,
    showClearCartConfirm: MutableState<Boolean>,
    closeDiningButtonPopup: MutableState<Boolean>,
) {
    androidx.compose.foundation.layout.Box {
        TextButton(onClick = { viewModel.printing.value = true }) { Text("...") }
        TableOrderDetailMoreActionDropDownMenu(
            viewModel,
            isBarTab = isBarTabOrder(viewModel.orderDetail.value),
            onRemoveAll = { showClearCartConfirm.value = true },
            onPrintReceipt = { closeDiningButtonPopup.value = true },
        )
    }
}
