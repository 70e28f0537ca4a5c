/*
 * Callback that sets the shared Boolean flag it wraps to true on each invocation.
 */
package com.fensaren.module_order.orderDetail

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Ref

class SetFlagAction2(private val flag: Ref.BooleanRef) : Function0<Unit> {
    override fun invoke() {
        flag.element = true
    }
}
