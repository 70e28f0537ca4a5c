/*
 * One shared function that ignores its argument and always returns null.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

object NullItemLambda : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
