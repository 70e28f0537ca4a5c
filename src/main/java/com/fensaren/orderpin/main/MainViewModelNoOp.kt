/*
 * Singleton zero-argument callback whose invoke returns Unit without any effect.
 */
package com.fensaren.orderpin.main

object MainViewModelNoOp : Function0<Unit> {
    override fun invoke() {
        // Do nothing
    }
}
