/*
 * Empty no-argument callback for places that need a function but no action.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

internal object NoOpCallback : Function0<Unit> {
    override fun invoke() = Unit
}
