/*
 * Adapts a per-item content-type function to an index, returning contentType(items[index]).
 */
package com.fensaren.module_order.common.view

internal class ItemContentTypeFunction(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(
            items[index],
        )
    }
}
