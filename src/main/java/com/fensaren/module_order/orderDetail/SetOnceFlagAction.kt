/*
 * Invoking it sets the wrapped BooleanRef's element to true.
 */
package com.fensaren.module_order.orderDetail

import kotlin.jvm.internal.Ref

class SetOnceFlagAction(private val flag: Ref.BooleanRef) : Function0<Unit> {
    override fun invoke() {
        flag.element = true
    }
}
