/*
 * A shared callback that does nothing when invoked.
 */
package com.fensaren.module_order.orderDetail

import kotlin.jvm.functions.Function0

object NoOpAction : Function0<Unit> {
    override fun invoke() {
    }
}
