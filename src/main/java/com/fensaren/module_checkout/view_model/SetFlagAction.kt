/*
 * Callback that sets a shared boolean Ref to true; nothing here resets it.
 */
package com.fensaren.module_checkout.view_model

import kotlin.jvm.internal.Ref

internal class SetFlagAction(private val flag: Ref.BooleanRef) : () -> Unit {
    override fun invoke() {
        this.flag.element = true
    }
}
