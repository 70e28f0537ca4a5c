/*
 * Shows an info toast when barTabPreAuthPaying reports that the bar tab pre-auth on the view
 * model's current order detail is being paid; otherwise it does nothing.
 */
package com.fensaren.module_checkout.ui.view

import app.common.util.ToastHelper
import com.fensaren.data.order.model.detail_v2.ext.barTabPreAuthPaying
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.view_model.BillViewModel

class BarTabPreAuthGuard(private val billViewModel: BillViewModel):Function0<Unit> {
    override fun invoke() {
        if (barTabPreAuthPaying(billViewModel.orderDetail)) {
            ToastHelper.showInfoRes(R.string.bar_tab_can_not_operation)
        }
    }

}
