/*
 * Reports the view model's current value, clamped so it is never negative, to onValue whenever a
 * calculator result arrives.
 */
package com.fensaren.module_home.change_schedule.ui

import com.fensaren.module_common.calculator.model.CalculatorOutputModel
import com.fensaren.module_home.change_schedule.getoff.GetOffStatViewModel
import kotlin.jvm.internal.Ref

private class GetOffStatRefCallback(
    private val viewModelRef: Ref.ObjectRef<GetOffStatViewModel>,
    private val onValue: (Long) -> Unit
) : (CalculatorOutputModel) -> Unit {
    override fun invoke(result: CalculatorOutputModel) {
        // The reference is read at call time, so a view model assigned later is used; -5 is
        // reported as 0.
        onValue(viewModelRef.element.currentValue().coerceAtLeast(0L))
    }
}
