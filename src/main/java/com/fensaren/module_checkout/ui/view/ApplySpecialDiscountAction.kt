/*
 * Callable that closes the special discount dialog, marks the bill as saving a discount,
 * recalculates the discounts and regroups the dishes, then reloads the bill.
 */
package com.fensaren.module_checkout.ui.view

import com.fensaren.module_checkout.special_discount.view_model.SpecialDiscountViewModel
import com.fensaren.module_checkout.view_model.BillViewModel

/** 应用特殊优惠并重新加载账单。 */
internal class ApplySpecialDiscountAction(
    private val bill: BillViewModel,
    private val discountViewModel: SpecialDiscountViewModel
) : () -> Unit {
    override fun invoke() {
        bill.specialDiscountDialogFlag.value = false
        bill.isSavingDiscount = true
        discountViewModel.calculateDiscounts()
        // Groups the bill's dish list only after the recalculation has run.
        discountViewModel.groupDishes(bill.discountState.dishList, true)
        bill.reloadBill()
    }
}
