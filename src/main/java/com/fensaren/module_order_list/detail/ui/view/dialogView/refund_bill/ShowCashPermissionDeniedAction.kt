/*
 * Invoked to show the cash refund permission error toast, gated on the canCashRefund flag captured
 * at construction.
 */
package com.fensaren.module_order_list.detail.ui.view.dialogView.refund_bill

import com.fensaren.module_order_list.R
import app.common.util.ToastHelper

internal class ShowCashPermissionDeniedAction(
    private val canCashRefund: Boolean,
) {
    operator fun invoke() {
        if (canCashRefund) {
            ToastHelper.showErrorRes(R.string.cash_refund_permission_denied)
        }
    }
}
