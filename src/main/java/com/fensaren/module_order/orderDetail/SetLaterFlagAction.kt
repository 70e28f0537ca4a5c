/*
 * Sets the wrapped shared flag to true whenever invoked.
 */
package com.fensaren.module_order.orderDetail

import kotlin.jvm.internal.Ref

class SetLaterFlagAction(private val flag: Ref.BooleanRef) : Function0<Unit> {
    override fun invoke() {
        flag.element = true
    }
}
