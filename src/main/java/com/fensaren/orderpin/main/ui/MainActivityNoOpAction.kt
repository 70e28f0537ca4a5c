/*
 * A shared function object that does nothing when invoked and returns Unit.
 */
package com.fensaren.orderpin.main.ui

object MainActivityNoOpAction : () -> Unit {
    override fun invoke() = Unit
}
