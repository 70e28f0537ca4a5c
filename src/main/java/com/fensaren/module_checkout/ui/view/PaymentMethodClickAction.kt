/*
 * Handles a tap on a payment method. For the "staticCode" method, it marks the pay record list as
 * refreshing and uses the tapped index as its page number. For any other method, it selects that
 * index in the bill view model under the resolved country code.
 */
package com.fensaren.module_checkout.ui.view

import app.util.FlavorUtil
import com.fensaren.module_checkout.model.PaymentModel
import com.fensaren.module_checkout.online_pay.view_model.PayRecordViewModel
import com.fensaren.module_checkout.view_model.BillViewModel

class PaymentMethodClickAction(
    private val paymentModel: PaymentModel,
    private val payRecordViewModel: PayRecordViewModel,
    private val index: Int,
    private val billViewModel: BillViewModel,
    private val onSelectPaymentModel: Function2<PaymentModel, Boolean, Unit>,
    private val selected: Boolean,
) : Function0<Unit> {
    override fun invoke() {
        if (paymentModel.enum == "staticCode") {
            payRecordViewModel.refreshing.value = true
            payRecordViewModel.setPageNumber(index)
        } else {
            billViewModel.selectPaymentMethod(FlavorUtil.resolveCountryCode(), index)
        }
        // Both paths then report the model and the selected flag. That flag was captured when the
        // action was built, not re-read after selection.
        onSelectPaymentModel(paymentModel, selected)
    }
}
