package com.fensaren.module_home.change_schedule.shift_detail.view

/**
 * One shared instance serves any callback that needs a Function0 with no effect.
 */
object EmptyAction : Function0<Unit> {
    override fun invoke() {
        // Intentionally does nothing.
    }
}
