/*
 * A callable object that refreshes the activity's bill through its view model, passing no tag.
 */
package com.fensaren.module_checkout

class RefreshBillAction(val activity: BillActivity) : () -> Unit {
    override fun invoke() {
        activity.billViewModel.refreshBill(tag = null)
    }
}
