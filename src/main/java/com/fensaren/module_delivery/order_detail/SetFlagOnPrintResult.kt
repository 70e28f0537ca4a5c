/*
 * Print-completion callback that ignores the result string and always sets the printed flag to
 * true.
 */
package com.fensaren.module_delivery.order_detail

import kotlin.jvm.internal.Ref

internal class SetFlagOnPrintResult(
    private val printedFlag: Ref.BooleanRef
) : Function1<String, kotlin.Unit> {
    override fun invoke(it: String) {
        printedFlag.element = true
    }
}
