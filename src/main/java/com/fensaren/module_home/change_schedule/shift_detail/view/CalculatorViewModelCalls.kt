/*
 * Wraps four CalculatorViewModel getter and setter pairs as Kotlin properties, so the shift tips
 * dialog can read and assign them with property syntax. Each access calls the matching method
 * directly.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.fensaren.module_checkout.view_model.CalculatorViewModel

/*
 * The calculator settings the shift tips dialog writes directly, through CalculatorViewModel's setters.
 */

internal var CalculatorViewModel.maxAmount: Long
    get() = getMaxAmount()
    set(value) = setMaxAmount(value)

internal var CalculatorViewModel.selectedMode: Int
    get() = getSelectedMode()
    set(value) = setSelectedMode(value)

internal var CalculatorViewModel.inPaymentSelect: Boolean
    get() = isInPaymentSelect()
    set(value) = setInPaymentSelect(value)

/**
 * Read-only: the property has no setter, so callers change the list in place through the
 * SnapshotStateList itself.
 */
internal val CalculatorViewModel.recommendList: SnapshotStateList<String>
    get() = getRecommendList()
