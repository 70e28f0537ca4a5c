/*
 * A click callback that does nothing; NO_OP is one shared instance.
 */
package com.fensaren.module_home.change_schedule.ui

internal class ClickNoOp : () -> Unit {
    override fun invoke() {
        onClick()
    }

    companion object {
        val NO_OP = ClickNoOp()
    }

    fun onClick() {

    }
}
