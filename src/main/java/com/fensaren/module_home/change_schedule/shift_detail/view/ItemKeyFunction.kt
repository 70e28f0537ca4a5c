/*
 * Turns a per-item key function into an index-based one by reading items[index] before calling it.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

internal class ItemKeyFunction(
    private val key: (Any?) -> Any?,
    private val items: List<*>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
