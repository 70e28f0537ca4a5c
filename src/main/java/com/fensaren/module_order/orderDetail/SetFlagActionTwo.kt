/*
 * Same flag-setting behaviour as a no-argument callback; the flag is only ever set to true here,
 * never reset.
 */
package com.fensaren.module_order.orderDetail

import kotlin.jvm.internal.Ref

private class SetFlagActionTwo(        // 传入的共享标志
    private val flag: Ref.BooleanRef)     : () -> Unit {     // 实现无返回值函数
    override fun invoke() {         // 将共享标志位设为 true
        flag.element = true
    }

}
