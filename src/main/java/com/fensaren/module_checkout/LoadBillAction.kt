/*
 * No-argument callback that makes the activity's billViewModel load the bill with no payment
 * method.
 */
package com.fensaren.module_checkout

class LoadBillAction(private val activity: BillActivity) : () -> Unit {

    override fun invoke() {
        activity.billViewModel.loadBill(paymentMethod = null)
    }

}
