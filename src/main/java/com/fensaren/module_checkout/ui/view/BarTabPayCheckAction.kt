/*
 * Callback with the same check as BarTabOperationAction: each invoke rereads the order detail, and
 * a true barTabPreAuthPaying result shows the can-not-operation toast.
 */
package com.fensaren.module_checkout.ui.view

import app.common.util.ToastHelper
import com.fensaren.data.order.model.detail_v2.ext.barTabPreAuthPaying
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.view_model.BillViewModel

class BarTabPayCheckAction(private val viewModel: BillViewModel) : () -> Unit {
    override fun invoke() {
        if (barTabPreAuthPaying(viewModel.getOrderDetail())) {
            ToastHelper.showInfoRes(R.string.bar_tab_can_not_operation)
        }
    }
}
