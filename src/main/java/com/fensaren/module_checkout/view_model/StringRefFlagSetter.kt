package com.fensaren.module_checkout.view_model

import kotlin.jvm.internal.Ref

/**
 * Sets the shared flag to true when invoked.
 */
internal class StringRefFlagSetter(private val receiptFinished: Ref.BooleanRef) : () -> Unit {
    /**
     * Only ever sets the flag to true; nothing here resets it.
     */
    override fun invoke() {
        receiptFinished.element = true
    }
}
