/*
 * Works like SetBooleanFlagAction: invoking it sets the shared flag to true.
 */
package com.fensaren.module_delivery.order_detail

import kotlin.jvm.internal.Ref

internal class SetBooleanFlagAltAction(
    private val flag: Ref.BooleanRef
) : Function0<kotlin.Unit> {
    override fun invoke() {
        flag.element = true
    }
}
