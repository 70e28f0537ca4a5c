package com.fensaren.module_checkout.view_model

import kotlin.jvm.internal.Ref

/**
 * Sets the shared flag to true when invoked.
 */
internal class MarkRefTrueLambda(private val receiptFinished: Ref.BooleanRef) : () -> Unit {
    /**
     * Same effect as StringRefFlagSetter: sets the shared receipt flag to true.
     */
    override fun invoke() {
        receiptFinished.element = true
    }
}
