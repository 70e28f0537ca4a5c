package app.checkout.ui

import com.fensaren.module_checkout.model.BillOrderModel

/** Whether the bill is paid. */
fun BillOrderModel.isPaid(): Boolean = isPaid
