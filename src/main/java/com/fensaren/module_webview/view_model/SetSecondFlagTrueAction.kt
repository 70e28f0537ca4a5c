/*
 * Works like the first-flag action: it sets its shared boolean reference to true when invoked.
 */
package com.fensaren.module_webview.view_model

import kotlin.jvm.internal.Ref

internal class SetSecondFlagTrueAction(
    private val flag: Ref.BooleanRef
) : () -> Unit {
    override fun invoke() {
        flag.element = true
    }
}
