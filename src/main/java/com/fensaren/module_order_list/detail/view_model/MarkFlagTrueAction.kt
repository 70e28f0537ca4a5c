/*
 * Sets the shared boolean flag to true on each call, and later calls change nothing.
 */
package com.fensaren.module_order_list.detail.view_model

import kotlin.jvm.internal.Ref

class MarkFlagTrueAction(
    private val flag: Ref.BooleanRef
) : Function0<Unit> {
    override operator fun invoke() {
        flag.element = true
    }
}
