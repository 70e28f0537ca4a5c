package com.fensaren.module_order.common.view

import com.fensaren.module_order.R
import com.fensaren.module_order.common.view_model.OrderBaseViewModel
import com.fensaren.module_order.orderDetail.OrderDetailViewModel
import app.common.util.ToastHelper

/**
 * Order submit result: reset submitting state; on success switch to "to_pay",
 * refresh the order detail, clear the amount text and show a toast
 *
 * @property viewModel [OrderBaseViewModel] instance
 * @property detailViewModel [OrderDetailViewModel] instance
 */
open class OrderSubmitCallback(
    private val viewModel: OrderBaseViewModel,
    private val detailViewModel: OrderDetailViewModel,
) : (Boolean) -> Unit {
    override fun invoke(r: Boolean) {
        // Reset before checking the result, so a failed submit also leaves the submitting state
        // off.
        viewModel.submitting.value = false
        if (r) {
            // Set before refreshOrderDetail runs, so the refresh starts with the "to_pay" tab
            // already selected.
            detailViewModel.tableCode.value = "to_pay"
            detailViewModel.refreshOrderDetail() // refresh order detail data
            viewModel.amountText.value = ""// clean amountText value
            ToastHelper.instance.showErrorRes(R.string.order_success)
        }
    }

}
