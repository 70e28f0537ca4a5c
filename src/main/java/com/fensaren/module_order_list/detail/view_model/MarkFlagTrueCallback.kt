/*
 * Sets the shared boolean flag to true when called, the same as MarkFlagTrueAction.
 */
package com.fensaren.module_order_list.detail.view_model

import kotlin.jvm.internal.Ref

class MarkFlagTrueCallback(private val flag: Ref.BooleanRef) : Function0<Unit> {
    override operator fun invoke() {
        this.flag.element = true
    }
}
