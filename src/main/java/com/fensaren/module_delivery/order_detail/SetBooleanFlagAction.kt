/*
 * Callback that sets the shared boolean flag to true each time it is invoked.
 */
package com.fensaren.module_delivery.order_detail

import kotlin.jvm.internal.Ref

internal class SetBooleanFlagAction(
    private val flag: Ref.BooleanRef
) : Function0<kotlin.Unit> {
    override fun invoke() {
        flag.element = true
    }
}
