/*
 * Marks the shift as closed on the view model, then runs the caller's completion callback.
 */
package com.fensaren.module_home.change_schedule.view_model

class SettlementCompletionLambda(
    private val model: ShiftViewModel,
    private val onComplete: () -> Unit,
) {

    operator fun invoke() {
        model.shiftOpen = false
        onComplete()
    }
}
