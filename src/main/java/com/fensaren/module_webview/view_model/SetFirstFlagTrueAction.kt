/*
 * Sets the shared boolean reference to true when invoked, so other holders see it.
 */
package com.fensaren.module_webview.view_model

import kotlin.jvm.internal.Ref

internal class SetFirstFlagTrueAction(
    private val flag: Ref.BooleanRef
) : () -> Unit {
    override fun invoke() {
        flag.element = true
    }
}
