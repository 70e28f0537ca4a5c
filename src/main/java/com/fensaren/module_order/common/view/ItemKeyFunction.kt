/*
 * Turns an item key function into an index-based one, returning key(items[index]).
 */
package com.fensaren.module_order.common.view

internal class ItemKeyFunction(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key.invoke(
            items[index],
        )
    }
}
