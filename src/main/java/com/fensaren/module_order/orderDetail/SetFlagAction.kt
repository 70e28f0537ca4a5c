/*
 * Lets a caller tell whether a callback ran by checking the shared BooleanRef afterwards; repeated
 * calls keep it true.
 */
package com.fensaren.module_order.orderDetail

import kotlin.jvm.internal.Ref

/**
 * 调用时把共享标志 [flag] 置为 true。
 */
private class SetFlagAction(private val flag: Ref.BooleanRef) : () -> Unit {
    override fun invoke() {
        flag.element = true
    }
}
