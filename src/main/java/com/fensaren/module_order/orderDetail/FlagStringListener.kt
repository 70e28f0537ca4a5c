/*
 * Adapts a shared BooleanRef into a String callback that ignores its argument and sets the flag.
 */
package com.fensaren.module_order.orderDetail

import kotlin.jvm.internal.Ref

class FlagStringListener(    // 外部传进来的引用标记
    private val flag: Ref.BooleanRef
) : (String) -> Unit {
    override fun invoke(     // 把标志位置为 true
        it: String
    ) {
        flag.element = true
    }

}
