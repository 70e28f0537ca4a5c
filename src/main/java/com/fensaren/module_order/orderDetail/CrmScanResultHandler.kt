/*
 * Handles a scanned value. A "<code>,uc" value loads that customer for checkout and attaches it to
 * the order, while any other string is looked up as a dish code and selected. Toasts report the
 * outcome.
 */
package com.fensaren.module_order.orderDetail

import app.common.util.ToastHelper
import com.fensaren.module_order.R

class CrmScanResultHandler(
    private val customerCode: Any?,
    private val viewModel: OrderDetailViewModel,
) {

    suspend fun invoke() {
        // Non-string input becomes null, so neither branch does any work.
        val customerCode = customerCode as? String
        // Example: "abc,uc" gives uc "abc" and result "uc". A value with no comma gives the same
        // string for both, so it takes the customer branch only if it is exactly "uc".
        val uc = customerCode?.split(",")?.firstOrNull() ?: ""
        val result = customerCode?.split(",")?.lastOrNull() ?: ""
        if (result == "uc") run {
            val result = viewModel.crmRepository.customerDetailForCheckout(uc)
            val model = result.getOrNull()
            if (model != null) {
                if (model.user_id?.isNotEmpty() == true) {
                    // Points come from point_info, default to 0 and are narrowed to Int.
                    model.point_count =
                        (model.point_info?.current_point ?: 0L).toInt()// 用户可用积分未处理是否过期
                    viewModel.orderSource.selectedCustomer().value = model
                    ToastHelper.showSuccess()
                    viewModel.refresh()
                } else {
                    ToastHelper.showFailure(R.string.voucher_customer_not_exist)
                }
            }
            // This check is separate from the null check above, so a failed lookup also shows the
            // failure toast.
            if (result.exceptionOrNull() != null) {
                ToastHelper.showFailure(R.string.voucher_customer_not_exist)
            }

            // Reached whether or not the lookup succeeded.
            viewModel.crmRepository.scanUserQRCode(uc)
        }
        else {
            customerCode?.run {
                val model = viewModel.findDishByCode(customerCode)
                // The found dish must also list the scanned code in dishes_code. Being returned by
                // the lookup is not enough.
                if (model != null && model.dishes_code.contains(customerCode)) {
                    viewModel.selectDishOnClick(viewModel, model)
                } else {
                    ToastHelper.showNotFound()
                }
            }
        }
    }
}
