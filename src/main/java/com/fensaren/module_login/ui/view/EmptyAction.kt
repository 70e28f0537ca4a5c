/*
 * A no-argument callback that does nothing, for any required () -> Unit.
 */
package com.fensaren.module_login.ui.view

object EmptyAction : () -> Unit {
    override fun invoke() { }
}
