/*
 * Callback that does nothing when invoked and returns at once.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

object SilentAction : () -> Unit {
    override fun invoke() {
    }
}
