package com.fensaren.module_home.change_schedule.shift_detail.view

/**
 * Stateless singleton for a callback slot that must do nothing.
 */
internal object NoOpAction : Function0<Unit> {
    override fun invoke() = Unit
}
