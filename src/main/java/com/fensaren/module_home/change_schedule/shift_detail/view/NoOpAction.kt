package com.fensaren.module_home.change_schedule.shift_detail.view

/** Default no-op action. */
internal object NoOpAction : () -> Unit {
    /**
     * Ignores every call, and one shared instance serves all users.
     */
    override fun invoke() { /* no-op */ }
}
