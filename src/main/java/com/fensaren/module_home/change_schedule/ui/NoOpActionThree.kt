/*
 * A do-nothing action shared by callers needing a no-argument callback.
 */
package com.fensaren.module_home.change_schedule.ui

object NoOpActionThree : () -> Unit {
    override fun invoke() {}
}
