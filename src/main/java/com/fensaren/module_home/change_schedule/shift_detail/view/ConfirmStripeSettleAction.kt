/*
 * Confirms a Stripe settlement. It clears shiftState, marks every pay device checked, and then
 * starts settlement with "stripe", in that order.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

class ConfirmStripeSettleAction(
    private val model: ShiftViewModel,
) : Function0<Unit> {
    override fun invoke() {
        model.shiftState.value = false
        model.setAllPayDevicesChecked(true)
        model.startSettlement("stripe")
    }
}
