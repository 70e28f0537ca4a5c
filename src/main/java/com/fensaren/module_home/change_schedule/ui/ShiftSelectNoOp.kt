/*
 * A shift-selection callback that ignores the shift it receives; NO_OP is one shared instance that
 * can fill a required handler slot.
 */
package com.fensaren.module_home.change_schedule.ui

import com.fensaren.data.change_schedule.model.ShiftInfoItemModel

internal class ShiftSelectNoOp : (ShiftInfoItemModel) -> Unit {
    override fun invoke(p1: ShiftInfoItemModel) {
        onShiftClicked(p1)
    }

    companion object {
        val NO_OP = ShiftSelectNoOp()
    }

    fun onShiftClicked(model: ShiftInfoItemModel) {

    }
}
