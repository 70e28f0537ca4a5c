/*
 * Routes a scanned code either to customer lookup and binding or to adding a matching dish,
 * reporting each outcome with a toast.
 */
package com.fensaren.module_order.common_order

import com.fensaren.module_order.R
import app.common.util.ToastHelper

/**
 * 处理扫码结果
 */
class HandCrmScanResult(val code: Any?, val viewModel: CommonOrderViewModel) {

    suspend fun invokeSuspend() {
        // Scan results that are not strings are ignored.
        if (code !is String) {
            return
        }
        // 扫码内容格式为 "用户ID,类型"
        val userId = (code as? String)?.split(",")?.first() ?: ""
        // For "123,uc" userId is "123" and type "uc"; a code without a comma yields the whole
        // string for both.
        val type = (code as? String)?.split(",")?.last() ?: ""
        if (type == "uc") {
            viewModel.crmRepository.customerDetailForCheckout(userId).onSuccess {
                //已经是会员了
                if (it.user_id.isNullOrEmpty().not()) {
                    // Points default to 0 when point info is missing.
                    it.point_count = (it.point_info?.current_point ?: 0).toInt()
                    viewModel.bindCustomer(it)
                    ToastHelper.showSuccess()
                } else {
                    ToastHelper.showFailure(R.string.voucher_customer_not_exist)
                }
            }.onFailure {
                ToastHelper.showFailure(R.string.voucher_customer_not_exist)
            }

            // Runs after the lookup whether it succeeded or failed.
            viewModel.crmRepository.scanUserQRCode(userId)
        } else {

            code?.let { code ->
                val dishesDetailModel = viewModel.findDishByCode(code as String)
                // The found dish must also list the scanned code in dishes_code before it is
                // added.
                if (dishesDetailModel != null && dishesDetailModel.dishes_code.contains(code)) {
                    viewModel.selectDishOnClick(viewModel, dishesDetailModel)
                } else {
                    ToastHelper.showFailureIcon(R.string.scan_add_fail)
                }
            }
        }
    }
}
