package com.fensaren.module_home.change_schedule.shift_detail.view

/**
 * Single shared no-op for callers that require an action but need none.
 */
internal object EmptyAction : Function0<Unit> {
    override fun invoke() {
    }
}
