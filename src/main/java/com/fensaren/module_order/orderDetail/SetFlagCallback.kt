/*
 * Marks the caller's shared BooleanRef as true when invoked, and repeated calls leave it true.
 */
package com.fensaren.module_order.orderDetail

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Ref

class SetFlagCallback(private val flag: Ref.BooleanRef) : Function0<Unit> {
    override fun invoke() {
        flag.element = true
    }
}
