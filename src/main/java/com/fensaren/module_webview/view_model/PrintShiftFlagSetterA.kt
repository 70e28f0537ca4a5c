/*
 * A () -> Unit callback that sets the shared BooleanRef flag to true.
 */
package com.fensaren.module_webview.view_model

import kotlin.jvm.internal.Ref

internal class PrintShiftFlagSetterA(
    private val flag: Ref.BooleanRef
) : () -> Unit {
    override fun invoke() {
        flag.element = true
    }
}
