/*
 * A shared function object whose invoke does nothing, for no-op callbacks.
 */
package com.fensaren.orderpin.main.ui

object EmptyAction : () -> Unit {
    override fun invoke() {
    }
}
