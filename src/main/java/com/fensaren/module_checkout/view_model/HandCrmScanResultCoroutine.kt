/*
 * Handles a scanned customer code: it parses the scan as comma-separated text and rejects codes
 * not tagged uc. Otherwise it looks up the customer, applies and binds them to the bill, and
 * refreshes the bill.
 */
package com.fensaren.module_checkout.view_model

import app.common.util.ToastHelper
import customer.applyCustomer
import com.fensaren.module_checkout.R

suspend fun handCrmScanResultCoroutine(scanResult: Any?, viewModel: BillViewModel) {
    // Example: "123,uc" gives userId 123 and type uc. A non-String scan leaves both empty and is
    // rejected.
    val userId = (scanResult as? String)?.split(",")?.firstOrNull() ?: ""
    val type = (scanResult as? String)?.split(",")?.lastOrNull() ?: ""
    if (type != "uc") {//只接受uc的码
        ToastHelper.showFailure(R.string.voucher_customer_not_exist)
        return
    }
    val customerResult = viewModel.crmRepository.customerDetailForCheckout(userId)
    if (customerResult.isSuccess) {
        val crmData = customerResult.getOrThrow()
        val openUserId = crmData.user_id
        if (!openUserId.isNullOrEmpty()) {
            applyCustomer(viewModel.customerState, crmData)
            ToastHelper.dismissToast()
            // Both callbacks refresh the bill, but only the first attaches crmData to it.
            viewModel.bindCrmUser(openUserId, {
                viewModel.billOrder?.bill?.crm_user = crmData
                viewModel.refreshBill(onSuccess = null)
            },{
                viewModel.refreshBill(onSuccess = null)
            })
        } else {
            ToastHelper.showInfoFormatted(R.string.voucher_customer_not_exist_try_again,
                userId)
        }
    }
    if (customerResult.exceptionOrNull() != null) {
        ToastHelper.showInfoFormatted(R.string.voucher_customer_not_exist_try_again,
            userId)
    }
    // Runs after any lookup result; only the type check skips it.
    viewModel.crmRepository.scanUserQRCode(userId)
}
