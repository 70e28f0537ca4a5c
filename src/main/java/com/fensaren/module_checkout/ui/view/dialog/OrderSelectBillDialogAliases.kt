package com.fensaren.module_checkout.ui.view.dialog

import androidx.compose.runtime.Composable
import com.fensaren.data.order.model.detail_v2.OrderDetailBillModel

/** Picks one bill of the order (OrderSelectBillDialogView); [onConfirm] gets its index. */
@Composable
fun orderSelectBillDialogView(
    title: String,
    billList: List<OrderDetailBillModel>,
    onConfirm: (Int) -> Unit,
    onDismiss: () -> Unit,
) = OrderSelectBillDialogView(title, billList, onConfirm, onDismiss)

/** Picks one bill of the order (OrderSelectBillDialogView); [onConfirm] gets its index. */
@Composable
fun OrderSelectBillDialog(
    title: String,
    billList: List<OrderDetailBillModel>,
    onConfirm: (Int) -> Unit,
    onDismiss: () -> Unit,
) = OrderSelectBillDialogView(title, billList, onConfirm, onDismiss)
