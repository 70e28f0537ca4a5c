/*
 * Holds a singleton zero-argument function whose invoke does nothing.
 */
package com.fensaren.module_home.ui.view

private object NoOpUnitAction : Function0<Unit> {

    override fun invoke() {}
}
