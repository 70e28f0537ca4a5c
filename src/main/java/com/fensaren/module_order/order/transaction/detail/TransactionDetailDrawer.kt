package com.fensaren.module_order.order.transaction.detail

import androidx.compose.runtime.Composable

/** The detail drawer of one transaction ([bookingId] is the transaction id). */
@Composable
fun TransactionDetailDrawer(
    onDismiss: () -> Unit,
    bookingId: String,
) {
    order.transaction.detail.TransactionDetailDrawer(transactionId = bookingId, onDismissRequest = onDismiss)
}
